/*
 * Lazily created singleton: the first context passed builds the DatabaseHelper, and later calls
 * ignore their context and return the same instance.
 */
package org.jz.virtual.db;

import android.content.Context;

/**
 * Holds the one DatabaseHelper of the app.
 */
public class DatabaseManager {
    private static DatabaseManager instance;
    private DatabaseHelper helper;

    private DatabaseManager(Context context) {
        helper = new DatabaseHelper(context);
    }

    public static DatabaseManager getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseManager(context);
        }
        return instance;
    }

    public DatabaseHelper getHelper() {
        return helper;
    }
}

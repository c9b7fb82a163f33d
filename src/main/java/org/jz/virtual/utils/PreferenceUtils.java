/*
 * Static access to the app's default SharedPreferences. Missing keys read as 0, null or false.
 * Writes use apply, so the value is in memory at once and reaches disk in the background.
 */
package org.jz.virtual.utils;

import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;

import org.elrerel.virtual.SpaceApp;

public class PreferenceUtils {

    private static final String KEY_DISPLAY_PRIORITY = "display_priority";

    public static SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(SpaceApp.getInstance());
    }

    public static long getLong(String key) {
        return getPreferences().getLong(key, 0);
    }

    public static void putLong(String key, long value) {
        getPreferences().edit().putLong(key, value).apply();
    }

    public static String getString(String key) {
        return getPreferences().getString(key, null);
    }

    public static boolean getBoolean(String key) {
        return getPreferences().getBoolean(key, false);
    }

    public static void putBoolean(String key, boolean value) {
        getPreferences().edit().putBoolean(key, value).apply();
    }

    /**
     * The next priority: one above the last one stored.
     */
    public static int getDisplayPriority() {
        // Nothing stored yields 1, and a stored 5 yields 6; storing the returned value moves the
        // next one up.
        return getPreferences().getInt(KEY_DISPLAY_PRIORITY, 0) + 1;
    }

    public static void setDisplayPriority(int priority) {
        getPreferences().edit().putInt(KEY_DISPLAY_PRIORITY, priority).apply();
    }

    public static String getInstallDir() {
        // The install dir is always the download dir here.
        return getDefaultDownloadDir();
    }

    public static String getDefaultDownloadDir() {
        // A folder under the app's own external files area.
        return SpaceApp.getInstance().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getPath();
    }
}

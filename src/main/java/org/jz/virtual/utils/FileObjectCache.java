/*
 * Persists single objects with Java serialization to files in the app's private storage and reads
 * them back, through a lazily created singleton. The context is taken from SpaceApp when the
 * instance is built, so the application must exist before the first getInstance call. Write and
 * read failures are printed and swallowed, never thrown.
 */
package org.jz.virtual.utils;

import android.content.Context;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

import org.elrerel.virtual.SpaceApp;

public class FileObjectCache {

    private static FileObjectCache instance;
    public Context context = SpaceApp.getInstance();
    public final static String MAIN_APP_LIST_KEY = "main_app_list";
    public final static String AD_BEAN_LIST_KEY = "ad_bean_list";
    public final static String BANNER_AD_BEAN_LIST_KEY = "banner_ad_bean_list";
    public final static String PROMOTION_BEAN_LIST_KEY = "promotion_bean_list";
    public final static String SWITCH_BEAN_LIST_KEY = "switch_bean_list";

    public static FileObjectCache getInstance() {
        if (instance == null) {
            instance = new FileObjectCache();
        }
        return instance;
    }

    private FileObjectCache() {
        super();
    }

    /**
     * MODE_PRIVATE replaces any existing file of that name. The object and everything it
     * references must be Serializable; otherwise writeObject throws, the error is only printed,
     * and the file may be left incomplete.
     */
    public void saveObject(Object object, String fileName) {
        OutputStream out = null;
        ObjectOutputStream objOut = null;
        try {
            out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            objOut = new ObjectOutputStream(out);
            objOut.writeObject(object);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (objOut != null) {
                try {
                    objOut.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns null when the file is missing, when it cannot be deserialized, when its class does
     * not match, and also when null was stored. Callers cannot tell these cases apart and must
     * cast the result themselves.
     */
    public Object loadObject(String fileName) {
        Object object = null;
        FileInputStream is = null;
        ObjectInputStream ois = null;

        try {
            is = context.openFileInput(fileName);
            ois = new ObjectInputStream(is);
            object = ois.readObject();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (ois != null) {
                try {
                    ois.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return object;
    }


}

/*
 * Maps ad image urls to file paths and empties the folder; the folder is created again on every
 * access.
 */
package org.jz.virtual.utils;

import java.io.File;

import org.elrerel.virtual.SpaceApp;

/**
 * Ad images are cached one file per url in the "ad_cache" folder of the app's files dir.
 */
public class AdCacheCleaner {

    private static File getCacheDir() {
        File dir = new File(SpaceApp.getInstance().getFilesDir(), "ad_cache");
        dir.mkdirs();
        return dir;
    }

    public static String getCachePath(String url) {
        // Named by the url's hashCode in unsigned hex, so a hash of -1 gives ffffffff; a null url
        // throws.
        return new File(getCacheDir(), Integer.toHexString(url.hashCode())).getPath();
    }

    public static void clearCache() {
        File[] files = getCacheDir().listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }
}

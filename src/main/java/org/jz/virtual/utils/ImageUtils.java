/*
 * Tests the extension without regard to case: "A.JPG" matches, "a.png.txt" does not.
 */
package org.jz.virtual.utils;

import java.util.Locale;

public class ImageUtils {

    public static boolean isImage(String path) {
        return path.toLowerCase(Locale.ROOT).matches(".*\\.(jpe?g|png|gif|bmp|webp)");
    }
}

/*
 * Bridges the banner library's image loading to ImageLoader2, which receives the path as a string.
 */
package org.jz.virtual.utils;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.youth.banner.loader.ImageLoader;

public class BannerImageLoader extends ImageLoader {
    @Override
    public void displayImage(Context context, Object path, View imageView) {
        loadImage(context, path, (ImageView) imageView);
    }

    public void loadImage(Context context, Object path, final ImageView imageView) {
        // String.valueOf turns a null path into the text "null".
        ImageLoader2.getInstance(context).displayImage(String.valueOf(path),imageView);
    }
}

/*
 * Singleton image loader with no cache: every displayImage call downloads the url again on
 * ThreadPoolUtil's threads, decodes it, and posts the bitmap to the main looper for the view. A
 * failed download or data that will not decode leaves the view as it was.
 */
package org.jz.virtual.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Loads an image url off the main thread and sets it on the ImageView on the main thread.
 */
public class ImageLoader2 {
    private static final String TAG = "ImageLoader2";
    private static ImageLoader2 instance;
    private Handler handler = new Handler(Looper.getMainLooper());

    public static ImageLoader2 getInstance(Context context) {
        if (instance == null) {
            instance = new ImageLoader2();
        }
        return instance;
    }

    public void displayImage(final String url, final ImageView imageView) {
        ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = load(url);
                if (bitmap == null) {
                    return;
                }
                // Views may only be touched on the main thread, hence the post through the
                // main-looper handler.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        imageView.setImageBitmap(bitmap);
                    }
                });
            }
        });
    }

    private Bitmap load(String url) {
        try {
            InputStream in = new URL(url).openStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                // Closed whether or not decoding succeeds; a decode that yields null also makes
                // load return null.
                in.close();
            }
        } catch (IOException e) {
            Logger.debug(TAG, "load " + url + " failed: " + e);
            return null;
        }
    }
}

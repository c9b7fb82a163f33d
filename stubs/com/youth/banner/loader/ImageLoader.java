/* Stand-in for the banner view library's ImageLoader (written from this app's callers): fills one banner page's view with an image. */
package com.youth.banner.loader;

import android.content.Context;
import android.view.View;

/**
 * Has no createImageView hook, unlike the library.
 */
public abstract class ImageLoader {

    public abstract void displayImage(Context context, Object path, View imageView);
}

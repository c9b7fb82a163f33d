/*
 * Base for ads; it holds the URI that a tapped ad leads to.
 */
package org.jz.virtual.ad;

import android.net.Uri;

/**
 * An ad shown on a screen. uri is set when the ad was tapped, and is opened by the next screen.
 */
public class AdData {

    public Uri uri;
}

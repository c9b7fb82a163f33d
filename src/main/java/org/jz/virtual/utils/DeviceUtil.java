/*
 * Reads screen metrics and system bar sizes from the application singleton's resources, so every
 * method needs SpaceApp to be initialized and reflects its current configuration.
 */
package org.jz.virtual.utils;

import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.Log;

import org.elrerel.virtual.SpaceApp;

public class DeviceUtil {
    public static final String TAG = "DeviceUtil";
    public static DeviceUtil instance;

    public static float getDensity() {
        DisplayMetrics dm = SpaceApp.getInstance().getResources().getDisplayMetrics();
        Logger.i(TAG, "Density is " + dm.density + " densityDpi is " + dm.densityDpi + " height: " + dm.heightPixels + " width: " + dm.widthPixels);
        return dm.density;
    }

    /**
     * dp转px
     */
    public static int dpToPx(int dpVale) {
        // The cast truncates toward zero; e.g. 3dp at density 1.5 gives 4.5, returned as 4.
        final float scale = SpaceApp.getInstance().getResources().getDisplayMetrics().density;
        return (int) (dpVale * scale);
    }

    /**
     * px转dp
     */
    public static int pxToDp(int pxVale) {
        final float scale = SpaceApp.getInstance().getResources().getDisplayMetrics().density;
        // This also truncates; e.g. 5px at density 1.5 gives 3.33, returned as 3.
        return (int) (pxVale / scale);
    }

    /**
     * 获取屏幕宽度(px)
     */
    public static int getScreenWidth() {
        return SpaceApp.getInstance().getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 获取屏幕高度(px)
     */
    public static int getScreenHeight() {
        return SpaceApp.getInstance().getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * 获取状态栏的高度，找不到时返回-1
     */
    public static int getStatusBarHeight() {
        int result = -1;
        // getIdentifier returns 0 when the system dimen is not present, which leaves the -1
        // result.
        int resourceId = SpaceApp.getInstance().getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = SpaceApp.getInstance().getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * 获取底部操作栏的高度
     */
    public static int getNavigationBarHeight() {
        int result;
        Resources resources = SpaceApp.getInstance().getResources();
        // The size is looked up by name in the system "android" package, in pixels. It reflects
        // the framework's resources, not whether a bar is actually shown.
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        result = resources.getDimensionPixelSize(resourceId);
        Log.v("dbw", "Navi height:" + result);
        return result;
    }
}

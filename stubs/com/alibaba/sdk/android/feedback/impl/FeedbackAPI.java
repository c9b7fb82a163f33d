/* Stand-in for the vendor feedback service's FeedbackAPI (not served by any registry): keeps the key, records
 * open requests, and refuses them before initAnnoy. */
package com.alibaba.sdk.android.feedback.impl;

import android.app.Application;
import android.content.Context;
import android.util.Log;

public class FeedbackAPI {
    public static Application application;
    public static String appKey;
    public static int openCount;
    public static Context lastContext;

    public static void initAnnoy(Application app, String key) {
        application = app;
        appKey = key;
    }

    /** Returns false, recording nothing, when initAnnoy has not been called. */
    public static boolean openFeedbackActivity(Context context) {
        if (appKey == null) {
            Log.w("FeedbackAPI", "openFeedbackActivity before initAnnoy");
            return false;
        }
        openCount++;
        lastContext = context;
        return true;
    }
}

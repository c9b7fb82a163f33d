/* Stand-in for the analytics SDK's common config class (not served by any registry), under the short name the
 * app calls: a(Context, int, String) records the set-up, a(boolean) is the log switch. */
package com.umeng.commonsdk;

import android.content.Context;

public class b {
    public static Context context;
    public static int deviceType;
    public static String pushSecret;
    public static volatile boolean logEnabled;

    public static void a(Context ctx, int type, String secret) {
        context = ctx;
        deviceType = type;
        pushSecret = secret;
    }

    public static void a(boolean enabled) {
        logEnabled = enabled;
    }
}

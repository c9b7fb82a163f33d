/* Stand-in for the analytics SDK's UMConfigure (the real SDK reports to its remote service): init(Context, int,
 * String) records the set-up, setLogEnabled(boolean) is the log switch. */
package com.umeng.commonsdk;

import android.content.Context;

/**
 * init only stores its arguments and starts no analytics SDK.
 */
public class UMConfigure {
    public static Context context;
    public static int deviceType;
    public static String pushSecret;
    public static volatile boolean logEnabled;

    public static void init(Context ctx, int type, String secret) {
        context = ctx;
        deviceType = type;
        pushSecret = secret;
    }

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }
}

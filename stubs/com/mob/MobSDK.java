/* Stand-in for the share SDK's MobSDK (not served by any registry): init records the context. */
package com.mob;

import android.content.Context;

public class MobSDK {
    public static Context context;

    public static void init(Context ctx) {
        context = ctx;
    }
}

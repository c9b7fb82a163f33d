/* Stand-in for the app-virtualisation engine's GmsSupport (not served by any registry): names the Google
 * service packages, which the app lists even though they are system apps. */
package com.lody.virtual;

public class GmsSupport {

    public static boolean isGmsFamilyPackage(String pkg) {
        return "com.android.vending".equals(pkg) || "com.google.android.gms".equals(pkg);
    }
}

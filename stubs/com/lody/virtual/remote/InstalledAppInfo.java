/* Stand-in for the app-virtualisation engine's InstalledAppInfo (not served by any registry): a package
 * installed into the engine, read from its APK. The stand-in installs every package for user 0 only. */
package com.lody.virtual.remote;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.HashSet;
import java.util.Set;

public class InstalledAppInfo {
    public final String packageName;
    public String apkPath;
    /** Users that have opened the package. */
    public final Set<Integer> launchedUsers = new HashSet<>();
    private final PackageManager pm;

    public InstalledAppInfo(String packageName, String apkPath, PackageManager pm) {
        this.packageName = packageName;
        this.apkPath = apkPath;
        this.pm = pm;
    }

    /** Read from the APK, with its source dirs set so label and icon load; null when the APK is gone. */
    public ApplicationInfo getApplicationInfo(int userId) {
        PackageInfo pi = pm.getPackageArchiveInfo(apkPath, 0);
        if (pi == null) {
            return null;
        }
        pi.applicationInfo.sourceDir = apkPath;
        pi.applicationInfo.publicSourceDir = apkPath;
        return pi.applicationInfo;
    }

    public int[] getInstalledUsers() {
        return new int[]{0};
    }

    public boolean isLaunched(int userId) {
        return launchedUsers.contains(userId);
    }
}

/* Stand-in for the app-virtualisation engine's VirtualCore (not served by any registry): runs in the app's
 * own process as both main and server process. Installing records the package read from its APK in a file
 * under the files dir (a line per package: name, APK path, users that opened it), so installs survive a
 * restart. Guest apps never run here. */
package com.lody.virtual.client.core;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.lody.virtual.client.hook.delegate.ComponentDelegate;
import com.lody.virtual.client.hook.delegate.PhoneInfoDelegate;
import com.lody.virtual.client.hook.delegate.TaskDescriptionDelegate;
import com.lody.virtual.remote.InstallResult;
import com.lody.virtual.remote.InstalledAppInfo;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class VirtualCore {
    private static final VirtualCore INSTANCE = new VirtualCore();

    private Context context;
    private final Map<String, InstalledAppInfo> apps = new LinkedHashMap<>();
    private final Map<Intent, UiCallback> uiCallbacks = new HashMap<>();
    private final Set<String> visibleOutsidePackages = new HashSet<>();
    private AppRequestListener appRequestListener;
    private ComponentDelegate componentDelegate;
    private PhoneInfoDelegate phoneInfoDelegate;
    private TaskDescriptionDelegate taskDescriptionDelegate;

    public static VirtualCore get() {
        return INSTANCE;
    }

    /** Loads the packages recorded under the context's files dir. */
    public synchronized void startup(Context context) {
        this.context = context;
        apps.clear();
        try {
            File file = file();
            if (file.isFile()) {
                for (String line : Files.readAllLines(file.toPath())) {
                    String[] parts = line.split("\t");
                    InstalledAppInfo info = new InstalledAppInfo(parts[0], parts[1], context.getPackageManager());
                    for (int i = 2; i < parts.length; i++) {
                        info.launchedUsers.add(Integer.parseInt(parts[i]));
                    }
                    apps.put(info.packageName, info);
                }
            }
        } catch (IOException e) {
            Log.w("VirtualCore", e);
        }
    }

    private File file() {
        return new File(context.getFilesDir(), "virtual-apps.txt");
    }

    private void save() {
        List<String> lines = new ArrayList<>();
        for (InstalledAppInfo info : apps.values()) {
            StringBuilder line = new StringBuilder(info.packageName).append('\t').append(info.apkPath);
            for (int user : info.launchedUsers) {
                line.append('\t').append(user);
            }
            lines.add(line.toString());
        }
        try {
            Files.write(file().toPath(), lines);
        } catch (IOException e) {
            Log.w("VirtualCore", e);
        }
    }

    /** This process is main and server process at once. */
    public void initialize(VirtualInitializer initializer) {
        initializer.onMainProcess();
        initializer.onServerProcess();
    }

    public boolean isMainProcess() {
        return true;
    }

    public boolean isServerProcess() {
        return true;
    }

    public boolean isVAppProcess() {
        return false;
    }

    public String getHostPkg() {
        return context.getPackageName();
    }

    /** Flags are not used. Fails when the file is missing or is no APK; installing again is an update. */
    public synchronized InstallResult installPackage(String path, int flags) {
        InstallResult res = new InstallResult();
        File apk = new File(path);
        PackageInfo pi = apk.isFile() ? context.getPackageManager().getPackageArchiveInfo(path, 0) : null;
        if (pi == null) {
            res.error = (apk.isFile() ? "not an APK: " : "no such file: ") + path;
            return res;
        }
        res.packageName = pi.packageName;
        InstalledAppInfo info = apps.get(pi.packageName);
        res.isUpdate = info != null;
        if (info == null) {
            apps.put(pi.packageName, new InstalledAppInfo(pi.packageName, path, context.getPackageManager()));
        } else {
            info.apkPath = path;
        }
        save();
        res.isSuccess = true;
        return res;
    }

    public synchronized boolean uninstallPackage(String pkg) {
        boolean removed = apps.remove(pkg) != null;
        save();
        return removed;
    }

    public synchronized boolean isAppInstalled(String pkg) {
        return apps.containsKey(pkg);
    }

    /** Packages are installed for user 0 only. */
    public boolean isAppInstalledAsUser(int userId, String pkg) {
        return userId == 0 && isAppInstalled(pkg);
    }

    public boolean isPackageLaunchable(String pkg) {
        return getLaunchIntent(pkg, 0) != null;
    }

    public synchronized List<InstalledAppInfo> getInstalledApps(int flags) {
        return new ArrayList<>(apps.values());
    }

    public synchronized InstalledAppInfo getInstalledAppInfo(String pkg, int flags) {
        return apps.get(pkg);
    }

    /** Null when the package is not installed. */
    public Intent getLaunchIntent(String pkg, int userId) {
        if (!isAppInstalledAsUser(userId, pkg)) {
            return null;
        }
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg);
    }

    /** The callback is told when this very intent is started through VActivityManager. */
    public synchronized void setUiCallback(Intent intent, UiCallback callback) {
        uiCallbacks.put(intent, callback);
    }

    /**
     * Used by VActivityManager.startActivity: marks the intent's package launched for the user and posts
     * the intent's UiCallback to the main thread.
     */
    public synchronized void onActivityStarted(final Intent intent, final int userId) {
        final String pkg = intent.getPackage();
        InstalledAppInfo info = apps.get(pkg);
        if (info == null) {
            throw new ActivityNotFoundException("not installed: " + pkg);
        }
        info.launchedUsers.add(userId);
        save();
        final UiCallback callback = uiCallbacks.remove(intent);
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onAppOpened(pkg, userId);
                }
            });
        }
    }

    /** Nothing to optimise: guest code is never run here. */
    public void preOpt(String pkg) throws IOException {
    }

    /** Broadcasts the launcher's install-shortcut intent; false when the package or its APK is gone. */
    public boolean createShortcut(int userId, String pkg, OnEmitShortcutListener listener) {
        InstalledAppInfo info = getInstalledAppInfo(pkg, 0);
        ApplicationInfo ai = info == null ? null : info.getApplicationInfo(userId);
        if (ai == null) {
            return false;
        }
        PackageManager pm = context.getPackageManager();
        Drawable drawable = ai.loadIcon(pm);
        int w = Math.max(1, drawable.getIntrinsicWidth());
        int h = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap icon = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(new Canvas(icon));
        Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, getLaunchIntent(pkg, userId));
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, listener.getName(ai.loadLabel(pm).toString()));
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON, listener.getIcon(icon));
        context.sendBroadcast(shortcut);
        return true;
    }

    public synchronized void addVisibleOutsidePackage(String pkg) {
        visibleOutsidePackages.add(pkg);
    }

    public void setAppRequestListener(AppRequestListener listener) {
        appRequestListener = listener;
    }

    public AppRequestListener getAppRequestListener() {
        return appRequestListener;
    }

    public void setComponentDelegate(ComponentDelegate delegate) {
        componentDelegate = delegate;
    }

    public void setPhoneInfoDelegate(PhoneInfoDelegate delegate) {
        phoneInfoDelegate = delegate;
    }

    public void setTaskDescriptionDelegate(TaskDescriptionDelegate delegate) {
        taskDescriptionDelegate = delegate;
    }

    public interface VirtualInitializer {
        void onMainProcess();

        void onVirtualProcess();

        void onServerProcess();
    }

    public interface UiCallback {
        void onAppOpened(String packageName, int userId);
    }

    public interface OnEmitShortcutListener {
        Bitmap getIcon(Bitmap originIcon);

        String getName(String originName);
    }

    /** Told when a guest app asks to install an APK. */
    public interface AppRequestListener {
        void onRequestInstall(String path, Intent intent);
    }
}

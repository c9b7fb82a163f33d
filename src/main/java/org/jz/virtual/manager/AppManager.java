/*
 * Connects the host app's AppInfo records to the virtual space run by VirtualCore. It lists apps
 * from the virtual space or from the device as AppInfo models with icon bytes, and drives
 * download-then-install for online entries. It also installs from a file path, creates launcher
 * shortcuts, uninstalls, and launches apps as virtual user 0 with an open report. Uninstalling,
 * launching and installing saved downloads run on ThreadPoolUtil, while the listing methods and
 * installPackage block their caller. The only state kept between calls is the two flags.
 */
package org.jz.virtual.manager;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.lody.virtual.GmsSupport;
import com.lody.virtual.client.core.VirtualCore;
import com.lody.virtual.client.ipc.VActivityManager;
import com.lody.virtual.remote.InstallResult;
import com.lody.virtual.remote.InstalledAppInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.jz.virtual.db.manager.AppInfoService;
import org.jz.virtual.bean.AppBitmap;
import org.jz.virtual.bean.AppInfo;
import org.jz.virtual.download.DownloadHelper;
import org.jz.virtual.net.NetInterfaceManager;
import org.jz.virtual.utils.BitmapUtils;
import org.jz.virtual.utils.Logger;
import org.jz.virtual.utils.PreferenceUtils;
import org.jz.virtual.utils.ThreadPoolUtil;

public class AppManager {
    private final String TAG = "AppManager";

    public static final String PACKNAME = "packname";
    public static final String NAME = "name";
    public static final String DOWNLOADID = "downloadId";
    public static final String DOWNLOADPATH = "downloadpath";
    public static final String SHOW_FILE_DIALOG = "show_file_dialog";

    /**
     * Not assigned anywhere in this class. While it stays false, installPackage creates a shortcut
     * only when data.shortcut is 1.
     */
    private boolean isCreateShut = false;
    /**
     * Written by the openApk worker: true once startActivity returns, false when the app is
     * missing or launching throws.
     */
    private boolean isOpening = false;

    public List<AppInfo> getVPInstallAppData(Context context) {
        List<InstalledAppInfo> installedAppInfos = VirtualCore.get().getInstalledApps(0);
        List<AppInfo> appList = new ArrayList<>();
        // Keeps only apps that are launchable and installed for user 0. loadData runs for every
        // launchable app before the user-0 check, so its label and icon work is also done for
        // entries that are then dropped.
        for (InstalledAppInfo info : installedAppInfos) {
            if (VirtualCore.get().isPackageLaunchable(info.packageName)) {
                AppInfo appInfo = loadData(context, info);
                if (VirtualCore.get().isAppInstalledAsUser(0, info.packageName)) {
                    appList.add(appInfo);
                }
            }
        }
        return appList;
    }

    private AppInfo loadData(Context context, InstalledAppInfo installedAppInfo) {
        // Reads the ApplicationInfo for the first user the package is installed under, which is
        // not necessarily user 0.
        ApplicationInfo appInfo = installedAppInfo.getApplicationInfo(installedAppInfo.getInstalledUsers()[0]);
        AppInfo appData = new AppInfo();
        if (appInfo != null) {
            PackageManager pm = context.getPackageManager();
            CharSequence label;
            // Any failure while loading the label or icon is swallowed, leaving a partly filled
            // AppInfo. Fields set before the throw, such as name, keep their values.
            try {
                label = appInfo.loadLabel(pm);
                if (label != null) {
                    appData.name = label.toString();
                }
                appData.packageName = appInfo.packageName;
                // isLaunched(0) is false when the app has never been started for user 0, and the
                // entry is then marked as a first open.
                appData.isFirstOpen = !installedAppInfo.isLaunched(0);
                appData.icon = new AppBitmap(BitmapUtils.toByteArray(getBimap(appInfo.loadIcon(pm))));
            } catch (Throwable e) {
                e.printStackTrace();
            }

        }
        return appData;
    }

    public boolean isAppInstalled(String packName) {
        return VirtualCore.get().isAppInstalled(packName);
    }

    /**
     * Does nothing if the package is already in the virtual space. Otherwise it either starts a
     * download and saves the returned path to the database, or installs a file downloaded earlier.
     */
    public void installAppOnline(AppInfo info) {
        if (!isAppInstalled(info.packageName)) {
            final String name = info.name;

            JSONObject json = new JSONObject();
            try {
                // All values are stored as strings; for example, an id of 12 becomes the string 12
                // under DOWNLOADID.
                json.put(SHOW_FILE_DIALOG, "false");
                json.put(PACKNAME, info.packageName);
                json.put(NAME, info.name);
                json.put(DOWNLOADID, info.id + "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            //首次去下载
            if (TextUtils.isEmpty(info.downloadPath)) {
                info.downloadPath = DownloadHelper.getInstance().downloadWithInfo(info.downloadUrl, name + ".apk", false, json);
                AppInfoService.getInstance().updateApp(info);
            } else {
                //下过就去安装
                String apkPath = PreferenceUtils.getInstallDir() + File.separator + name + ".apk";
                // The check looks at the install directory plus the app name; for example, a name
                // Foo gives <installDir>/Foo.apk. If that file is gone, the app is downloaded
                // again and the new path is saved.
                boolean isExist = new File(apkPath).exists();
                //判断下载的文件是否存在
                if (isExist) {
                    installSdCardApp(info);
                } else {//不在就去下载
                    info.downloadPath = DownloadHelper.getInstance().downloadWithInfo(info.downloadUrl, name + ".apk", false, json);
                    AppInfoService.getInstance().updateApp(info);
                }
            }
        }
    }

    /**
     * 卸载
     *
     * @param packName
     */
    public void uninstallPackage(final String packName) {
        // Checked on the calling thread. The uninstall itself runs on the pool, so this method
        // returns before removal finishes.
        if (VirtualCore.get().isAppInstalled(packName)) {
            ThreadPoolUtil.execute(new Runnable() {
                @Override
                public void run() {
                    VirtualCore.get().uninstallPackage(packName);
                }
            });
        }
    }

    /**
     * 打开apk
     *
     * @param info
     */
    public void openApk(final AppInfo info) {
        ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                Logger.debug("statisticsTag", "openApk1 data name = " + info.name);
                try {
                    String packageName = info.packageName;
                    // A package that is not installed ends the task quietly, with only a debug log
                    // entry.
                    if (!VirtualCore.get().isAppInstalled(packageName)) {
                        isOpening = false;
                        Logger.debug("statisticsTag", " this app " + packageName + " not installed");
                        return;
                    }
                    Intent launchIntentForPackage = VirtualCore.get().getLaunchIntent(packageName, 0);
                    // mUiCallback is tied to this launch intent, so onAppOpened logs once the app
                    // has actually opened.
                    VirtualCore.get().setUiCallback(launchIntentForPackage, mUiCallback);
                    VirtualCore.get().preOpt(packageName);
                    // Launched as virtual user 0, matching getLaunchIntent above. The open report
                    // is sent only if startActivity returned without throwing.
                    VActivityManager.get().startActivity(launchIntentForPackage, 0);
                    isOpening = true;
                    Logger.debug("statisticsTag", "openApk 2");
                    statisticsOpenApp(packageName);
                } catch (Exception e) {
                    isOpening = false;
                    Logger.debug("statisticsTag", "openApk exception" + e.toString());
                }
            }
        });
    }


    private final VirtualCore.UiCallback mUiCallback = new VirtualCore.UiCallback() {
        @Override
        public void onAppOpened(String packageName, int userId) {
            Logger.debug("statisticsTag", "打开成功 packageName = " + packageName);
        }
    };

    private void statisticsOpenApp(final String pkgName) {
        NetInterfaceManager.getInstance().reportOpenApp(pkgName);
    }


    /**
     * Installs from data.downloadPath on the pool because isOnLine is true; the install result
     * passed to the callback is ignored.
     */
    private void installSdCardApp(final AppInfo info) {
        ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                installPackage(info, new InstallPackageCallback() {
                    @Override
                    public void result(boolean result) {

                    }
                }, true);
            }
        });
    }


    public Bitmap getBimap(Drawable drawable) {
        // Adaptive and vector icons are no BitmapDrawable: they are drawn into a bitmap.
        if (!(drawable instanceof BitmapDrawable)) {
            // Sized from the drawable's intrinsic size; for example, a 108 by 108 icon gives a 108
            // by 108 ARGB_8888 bitmap.
            Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                    Bitmap.Config.ARGB_8888);
            drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
            drawable.draw(new Canvas(bitmap));
            return bitmap;
        }
        // A BitmapDrawable already holds a bitmap, so it is returned as is without drawing.
        return ((BitmapDrawable) drawable).getBitmap();
    }

    /**
     * Turns device packages into AppInfo models for display. It skips the host itself, system apps
     * outside the GMS family, and packages without a source path. cloneCount is the number of
     * virtual users the package is installed for, and it is left unset when the package is not in
     * the virtual space.
     */
    public List<AppInfo> convertPackageInfoToAppData(Context context, List<PackageInfo> pkgs, boolean fastOpen) {
        PackageManager pm = context.getPackageManager();
        List<AppInfo> modelList = new ArrayList<>(pkgs.size());

        String selfPkgName = VirtualCore.get().getHostPkg();
        for (PackageInfo pkg : pkgs) {
            if (selfPkgName.equals(pkg.packageName)
                    || isSystemApplication(pkg)) {
                continue;
            }
            ApplicationInfo appInfo = pkg.applicationInfo;
            String path;
            // publicSourceDir is preferred and sourceDir is the fallback; a package with neither
            // is skipped below.
            if (appInfo.publicSourceDir != null) {
                path = appInfo.publicSourceDir;
            } else {
                path = appInfo.sourceDir;
            }

            if (path == null) {
                continue;
            }

            AppInfo appModel = new AppInfo();
            appModel.packageName = pkg.packageName;
            appModel.fastOpen = fastOpen;
            appModel.path = path;
            appModel.icon = new AppBitmap(BitmapUtils.toByteArray(getBimap(appInfo.loadIcon(pm))));
            appModel.name = appInfo.loadLabel(pm).toString();

            InstalledAppInfo installedAppInfo = VirtualCore.get().getInstalledAppInfo(pkg.packageName, 0);
            if (installedAppInfo != null) {
                appModel.cloneCount = installedAppInfo.getInstalledUsers().length;
            }
            modelList.add(appModel);
        }
        return modelList;
    }


    private static boolean isSystemApplication(PackageInfo packageInfo) {
        // A package with FLAG_SYSTEM set still counts as non-system when it belongs to the GMS
        // family, so such packages stay in the list.
        return (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0 && !GmsSupport.isGmsFamilyPackage(packageInfo.packageName);
    }


    /**
     * 桌面快捷方式显示名称和图标的回调接口
     *
     * @param data
     */
    public void createShortcut(AppInfo data) {

        // Identity listener: the shortcut keeps the icon and name that VirtualCore passes in.
        VirtualCore.OnEmitShortcutListener listener = new VirtualCore.OnEmitShortcutListener() {
            @Override
            public Bitmap getIcon(Bitmap bitmap) {
                return bitmap;
            }

            @Override
            public String getName(String name) {
                return name;
            }
        };
        // The shortcut is created for virtual user 0.
        VirtualCore.get().createShortcut(0, data.packageName, listener);

    }

    public interface InstallPackageCallback {
        void result(boolean result);
    }

    /**
     * Blocking install from either the downloaded file (isOnLine) or the scanned path. The
     * callback, if given, always receives the outcome, including failure. After a successful
     * install, only downloaded APKs are deleted; scanned files on the device stay where they are.
     */
    public void installPackage(AppInfo data, InstallPackageCallback callback, boolean isOnLine) {
        String apkPath;
        if (isOnLine) {
            //在线
            apkPath = data.downloadPath;
        } else {
            //扫描
            apkPath = data.path;
        }
        InstallResult res = VirtualCore.get().installPackage(apkPath, 4);
        Logger.log(TAG, "installSdCardApp 安装ing***********" + res.isSuccess);
        if (res.isSuccess) {
            // The stored display priority is copied onto data and written back unchanged; for
            // example, a stored 5 gives data.mDisplayPriority 5 and leaves 5 stored.
            int priority = PreferenceUtils.getDisplayPriority();
            data.mDisplayPriority = priority;
            PreferenceUtils.setDisplayPriority(priority);
            //按需创建桌面快捷方式
            if (data.shortcut == 1 || isCreateShut) {
                createShortcut(data);
            }
            //安装完删除apk
            if (isOnLine) deleteApkFile(data);
            Logger.log(TAG, "installSdCardApp 安装ing***********" + res.isSuccess + priority);
        }
        if (callback != null) {
            callback.result(res.isSuccess);
        }
    }


    private void deleteApkFile(AppInfo data) {
        File file = new File(data.downloadPath);
        file.delete();
    }


    /**
     * Builds one fixed AppInfo entry and hands it to AppInfoService.insertApp. The entry is marked
     * offline (isOnline 0), with display priority 100, deletable flag 1, an empty path and a clone
     * count of 1.
     */
    public void presetApp() {
        //预设置应用
        AppInfo appInfo = new AppInfo();

        appInfo.isOnline = 0;
        appInfo.downloadUrl = "https://dx5.qqw235.com/suichullq.apk";
        appInfo.mIconUrl="http://pic.qqtn.com/up/2017-4/2017042816162340272.png";
        appInfo.packageName = "com.suichu.browser";
        appInfo.name = "随处浏览器";
        appInfo.mDisplayPriority = 100;
        appInfo.isFirstOpen = true;
        appInfo.fastOpen = false;
        appInfo.cloneCount = 1;
        appInfo.path = "";
        appInfo.mDeleteble = 1;

        AppInfoService.getInstance().insertApp(appInfo);
    }

}

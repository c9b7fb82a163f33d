/*
 * Installs an APK into the virtual space, then asks the app's own UpdateService to register the
 * new package. Callers run installPackage directly or through installPackageAsync on the shared
 * thread pool. On success, the package name and the open and shortcut flags from the triggering
 * intent go into an explicit service intent, and the package is then pre-optimized.
 * isInstallRequest decides whether an intent takes this path at all, based on a channel setting
 * plus an extra flag.
 */
package org.jz.virtual.install;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.lody.virtual.client.core.VirtualCore;
import com.lody.virtual.remote.InstallResult;

import java.io.IOException;
import java.util.List;

import org.elrerel.virtual.SpaceApp;
import org.jz.virtual.bean.AppInfo;
import org.jz.virtual.policy.UpdateService;
import org.jz.virtual.utils.ChannelUtil;
import org.jz.virtual.utils.Logger;
import org.jz.virtual.utils.ThreadPoolUtil;

public class InstallRequestHandler {
    public static final String LOG_TAG = "fanfansss";
    public static final String EXTRA_SHORTCUT_FLAG = "SHORTCUT_FLAG";
    public static final String EXTRA_OPEN_FLAG = "OPEN_FLAG";
    //内置rq安装
    public static final String EXTRA_RQINSTALL_FLAG = "RQINSTALL_FLAG";
    public static final String EXTRA_PACKAGE_NAME = "PACKAGENAME";
    public static final String EXTRA_APP_INFO = "APPINFO";

    /**
     * Created eagerly when the class loads, so getInstance always returns the same non-null object
     * without locking.
     */
    private static InstallRequestHandler INSTANCE = new InstallRequestHandler();

    public static InstallRequestHandler getInstance() {
        return INSTANCE;
    }

    public void installPackageAsync(final String packagePath, final Intent intent) {
        ThreadPoolUtil.execute(new Runnable() {

            @Override
            public void run () {
                //耗时操作
                installPackage(packagePath, intent);
            }
        });
    }

    public void installPackage(String apkPath, Intent intent) {

        // A failed result is only logged: no service is started and nothing is reported back to
        // the caller.
        InstallResult res = VirtualCore.get().installPackage(apkPath, 4);
        if (!res.isSuccess) {
            //未安装成功
            Logger.log(LOG_TAG, "Install failed: "+res.error);
        } else {
            // install success
            try {
                sendAddAppIntent(apkPath, intent, res);
                // The catch exists for preOpt, which declares IOException. If it throws, the
                // add-app service has already been started and the success message below is still
                // logged.
                VirtualCore.get().preOpt(res.packageName);
            } catch (IOException e) {
                e.printStackTrace();
                Logger.log(LOG_TAG, "onRequestInstall IOException: "+e.toString());
            }
            if (res.isUpdate) {
                Logger.log(LOG_TAG, "Update: "+res.packageName +" success!");
            } else {
                Logger.log(LOG_TAG, "Install: "+res.packageName +" success!");
            }
        }
    }

    private void sendAddAppIntent(String apkPath, Intent sourceIntent, InstallResult res) {
        // Both flags default to false when the source intent lacks them, and they are copied
        // unchanged into the service intent.
        boolean openflag = sourceIntent.getBooleanExtra(EXTRA_OPEN_FLAG, false);
        boolean shortcutflag = sourceIntent.getBooleanExtra(EXTRA_SHORTCUT_FLAG, false);
        Logger.log(LOG_TAG, "MethodProxies OPEN_FLAG=" + openflag + "SHORTCUT_FLAG=" + shortcutflag);

        AppInfo appInfo = new AppInfo();
        appInfo.packageName = res.packageName;
        appInfo.path = apkPath;

        Intent intent = new Intent(SpaceApp.getInstance(), UpdateService.class);
        intent.setAction("fs_action_add_app");
        intent.putExtra(EXTRA_PACKAGE_NAME, appInfo.packageName);
        intent.putExtra(EXTRA_OPEN_FLAG, openflag);
        intent.putExtra(EXTRA_SHORTCUT_FLAG, shortcutflag);
        intent.putExtra(EXTRA_APP_INFO, appInfo);
        intent.setPackage(SpaceApp.getInstance().getPackageName());

        // Since Android 5.0, startService rejects implicit intents, so the intent is first
        // resolved to one concrete component.
        Intent serviceIntent = new Intent(resolveServiceIntent(SpaceApp.getInstance(), intent));
        SpaceApp.getInstance().startService(serviceIntent);
    }

    private Intent resolveServiceIntent(Context context, Intent intent) {
        List<ResolveInfo> resolveInfoList = context.getPackageManager().queryIntentServices(intent, 0);
        // Only a single matching service is accepted. No match or several matches give null rather
        // than one of them being picked.
        if (resolveInfoList == null || resolveInfoList.size() != 1) {
            return null;
        }
        ResolveInfo info = resolveInfoList.get(0);
        String packageName = info.serviceInfo.packageName;
        String className = info.serviceInfo.name;
        ComponentName component = new ComponentName(packageName, className);
        // The copy keeps the action, package and all extras of the original, and only the
        // component is added.
        Intent explicitIntent = new Intent(intent);
        explicitIntent.setComponent(component);
        return explicitIntent;
    }

    public boolean isInstallRequest(Intent intent) {
        boolean rqinstall_flag = intent.getBooleanExtra(InstallRequestHandler.EXTRA_RQINSTALL_FLAG, false);
        Logger.log(LOG_TAG, "isInstallInVA MethodProxies rqinstall_flag="+rqinstall_flag);
        // Both conditions must hold. With the flag true but a non-default channel request type,
        // the intent is not treated as an install request.
        return ChannelUtil.isDefaultRequestType() && rqinstall_flag;
    }
}

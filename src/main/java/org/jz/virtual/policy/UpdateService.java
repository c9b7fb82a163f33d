/*
 * Unbound started service whose work all happens inside onStartCommand. One action adds a newly
 * installed app to the local table; any other start runs the network reports and the list request.
 */
package org.jz.virtual.policy;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import org.jz.virtual.bean.AppInfo;
import org.jz.virtual.db.manager.AppInfoService;
import org.jz.virtual.install.InstallRequestHandler;
import org.jz.virtual.manager.AppManager;
import org.jz.virtual.net.NetInterfaceManager;

/**
 * A plain start sends the start-up statistics and asks for the online app list; the action
 * "fs_action_add_app" records an app installed by InstallRequestHandler.
 */
public class UpdateService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The constant is on the left, so an intent without an action falls to the else branch.
        if ("fs_action_add_app".equals(intent.getAction())) {
            addApp(intent);
        } else {
            NetInterfaceManager netManager = NetInterfaceManager.getInstance();
            netManager.reportStartUpOnline();
            netManager.reportStartUpOffline();
            netManager.reportOpenAppOffline();
            netManager.requestAppListAd(null, null, false);
        }
        // Not sticky, so the service is never restarted with a null intent.
        return START_NOT_STICKY;
    }

    private void addApp(Intent intent) {
        // The record arrives as a serializable extra under InstallRequestHandler's key.
        AppInfo appInfo = (AppInfo) intent.getSerializableExtra(InstallRequestHandler.EXTRA_APP_INFO);
        AppManager appManager = new AppManager();
        // The request names only the package and the APK; the home grid also needs name and icon.
        for (AppInfo installed : appManager.getVPInstallAppData(this)) {
            // There is no break, so if several entries share the package, the last one's name and
            // icon win; with no match, the record keeps what it arrived with.
            if (appInfo.packageName.equals(installed.packageName)) {
                appInfo.name = installed.name;
                appInfo.icon = installed.icon;
            }
        }
        // Stored before the shortcut and the launch; both flags read as false when absent.
        AppInfoService.getInstance().insertApp(appInfo);
        if (intent.getBooleanExtra(InstallRequestHandler.EXTRA_SHORTCUT_FLAG, false)) {
            appManager.createShortcut(appInfo);
        }
        if (intent.getBooleanExtra(InstallRequestHandler.EXTRA_OPEN_FLAG, false)) {
            appManager.openApk(appInfo);
        }
    }
}

/*
 * Static holder for the Application and a statistics adapter, plus the setup steps for the
 * virtualization engine. attachBaseContext must run first to set VASettings and start VirtualCore.
 * init then stores the Application and, in order, configures the downloader, initializes
 * VirtualCore and starts UpdateService, each reading the stored Application. checkInitialized only
 * logs when it is missing and does not stop the caller.
 */
package org.elrerel.virtual;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.lieying.download.manager.DownloadMgr;
import com.lody.virtual.client.core.VirtualCore;
import com.lody.virtual.client.stub.VASettings;

import java.util.List;

import org.jz.virtual.phone.PhoneInfoHook;
import org.jz.virtual.phone.VirtualAppRequestListener;
import org.jz.virtual.phone.VirtualComponentDelegate;
import org.jz.virtual.phone.VirtualTaskDescriptionDelegate;
import org.jz.virtual.policy.UpdateService;
import org.jz.virtual.utils.Logger;

public class SpaceApp {
    public static Application mApplication;

    public static Application getInstance() {
        return mApplication;
    }

    private static final String TAG = "SpaceApp";

    public static void init(Application application) {
        mApplication = application;
        initDownloader();
        initVirtualCore();
        startUpdateService();
    }

    public static void attachBaseContext(Context context) {
        // The flags are set before startup so the engine starts with IO redirection on and inner
        // shortcuts off.
        VASettings.ENABLE_IO_REDIRECT = true;
        VASettings.ENABLE_INNER_SHORTCUT = false;
        // Any Throwable from startup is logged and swallowed, so application attach goes on even
        // if the engine fails to start.
        try {
            VirtualCore.get().startup(context);
        } catch (Throwable e) {
            Logger.log(TAG, e.toString());
            e.printStackTrace();
        }
    }

    private static void initDownloader() {
        checkInitialized();
        // Limits the download manager to one task at a time and sets its observer interval to 500.
        DownloadMgr.Setting.setMaxDownloadTask(1);
        DownloadMgr.Setting.setObserverSpaceTime(500);
        DownloadMgr.getInstance().init(mApplication);
    }

    public static void initVirtualCore() {
        Logger.log(TAG, "initVirtualCore ");
        checkInitialized();
        final VirtualCore virtualCore = VirtualCore.get();
        // The initializer's callback for the current kind of process is invoked. Virtual processes
        // get the component, phone info and task description delegates. The server process gets
        // the request listener and the visible package list.
        virtualCore.initialize(new VirtualCore.VirtualInitializer() {

            @Override
            public void onMainProcess() {
                Logger.log(TAG, "initVirtualCore onMainProcess");
            }

            @Override
            public void onVirtualProcess() {
                Logger.log(TAG, "initVirtualCore onVirtualProcess");
                virtualCore.setComponentDelegate(new VirtualComponentDelegate());
                virtualCore.setPhoneInfoDelegate(new PhoneInfoHook());
                virtualCore.setTaskDescriptionDelegate(new VirtualTaskDescriptionDelegate());
            }

            @Override
            public void onServerProcess() {
                Logger.log(TAG, "onVirtualProcess ");
                virtualCore.setAppRequestListener(new VirtualAppRequestListener(mApplication));
                // Marks these outside packages as visible from inside the virtual environment.
                virtualCore.addVisibleOutsidePackage("com.tencent.mobileqq");
                virtualCore.addVisibleOutsidePackage("com.tencent.mobileqqi");
                virtualCore.addVisibleOutsidePackage("com.tencent.minihd.qq");
                virtualCore.addVisibleOutsidePackage("com.tencent.qqlite");
                virtualCore.addVisibleOutsidePackage("com.facebook.katana");
                virtualCore.addVisibleOutsidePackage("com.whatsapp");
                virtualCore.addVisibleOutsidePackage("com.tencent.mm");
                virtualCore.addVisibleOutsidePackage("com.immomo.momo");
            }
        });
    }

    /**
     * Compares the package of the top activity in the most recent task with this app's package. It
     * returns false when no task is reported or the package is empty.
     */
    public static boolean isRunningForeground() {
        // 判断当前运行是否在前台, true--在, false---不在
        checkInitialized();
        boolean isForeground = false;
        ActivityManager activityManager = (ActivityManager) mApplication.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasksInfo = activityManager.getRunningTasks(1);
        if (tasksInfo != null && tasksInfo.size() > 0) {
            String packageName = tasksInfo.get(0).topActivity.getPackageName();
            if (!TextUtils.isEmpty(packageName) && packageName.equals(mApplication.getPackageName())) {
                isForeground = true;  // 判断在在前台
            }
        }
        return isForeground;
    }

    private static void startUpdateService() {
        checkInitialized();
        Intent intent = new Intent();
        intent.setClass(mApplication, UpdateService.class);
        // An explicit intent targets UpdateService through the stored Application.
        mApplication.startService(intent);
    }

    /**
     * Only logs when init has not run. It never throws or returns, so callers go on with a null
     * mApplication.
     */
    private static void checkInitialized() {
        if (mApplication == null) {
            Logger.log(TAG, "please init SpaceApp ");
        }
    }

    /**
     * Set by setStatisticsLib, which BaseApplication calls during attach; null until that call.
     */
    public static StatisticsLib mStatisticsLib;

    public static void setStatisticsLib(StatisticsLib statisticsLib) {
        SpaceApp.mStatisticsLib = statisticsLib;
    }

    public static StatisticsLib getStatisticsLib() {
        return mStatisticsLib;
    }


}

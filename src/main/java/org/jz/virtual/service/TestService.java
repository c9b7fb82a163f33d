/*
 * Starts an app inside the virtual environment when this service is started, and sets up the
 * download manager. onStartCommand first configures the download manager and creates the
 * AppManager. It then schedules a pool task that runs after 5000 ms, lists the host's installed
 * packages and takes the third entry. If that package is already installed in VirtualCore it is
 * launched; otherwise it is installed first and launched from the install callback. The appOpened
 * flag is shared between openApp and uiCallback so that a second launch is skipped while one is
 * pending.
 */
package org.jz.virtual.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.lieying.download.core.DownloadInfo;
import com.lieying.download.manager.DownloadMgr;
import com.lieying.download.manager.IDownloadObserver;
import com.lody.virtual.client.core.VirtualCore;
import com.lody.virtual.client.ipc.VActivityManager;

import java.util.ArrayList;
import java.util.List;

import org.jz.virtual.bean.AppInfo;
import org.jz.virtual.db.manager.AppInfoService;
import org.jz.virtual.manager.AppManager;
import org.jz.virtual.utils.Logger;
import org.jz.virtual.utils.ThreadPoolUtil;

public class TestService extends Service {
	private static final String TAG = "MainService";

	/**
	 * Filled on the thread-pool thread by loadAndOpenApp and read only there.
	 */
	private List<AppInfo> installedApps;

	/**
	 * Created in initDownloader, which onStartCommand runs before scheduling the delayed task, so
	 * it is set by the time that task uses it.
	 */
	private AppManager appManager;

	/**
	 * Guard for openApp: set after startActivity succeeds, and cleared by uiCallback or by a
	 * failed launch; while it is true, openApp does nothing.
	 */
	private boolean appOpened = false;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

		}
	};

	/**
	 * Registered against each launch intent in openApp. When the virtual app reports it has
	 * opened, this clears appOpened so a later openApp can launch again, and posts what 203 to a
	 * handler that only calls super.
	 */
	private final VirtualCore.UiCallback uiCallback = new VirtualCore.UiCallback() {
		@Override
		public void onAppOpened(String packageName, int userId) {
			Logger.d(TAG, "119 打开成功 packageName = " + packageName);
			appOpened = false;
			handler.sendEmptyMessage(203);
		}

	};

	@Override
	public IBinder onBind(Intent intent) {
		Logger.i(TAG, "MainService-onBind");
		return null;
	}

	@Override
	public void onCreate() {
		Logger.i(TAG, "MainService-onCreate");

		super.onCreate();

	}

	@Override
	public void onDestroy() {
		Logger.i(TAG, "MainService-onDestroy");
		super.onDestroy();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		Logger.i(TAG, "MainService-onStart");
		super.onStart(intent, startId);
	}

	@Override
	public int onStartCommand(final Intent intent, int flags, int startId) {
		Logger.i(TAG, "MainService-onStartCommand");
		AppInfo appInfo = new AppInfo();
		appInfo.packageName = "cn.goapk.market";

		Logger.d("devtag","onStartCommand isMainProcess = " + VirtualCore.get().isMainProcess() 
				+ "; isVAppProcess" + VirtualCore.get().isVAppProcess() + " ;isServerProcess = " + VirtualCore.get().isServerProcess());
		// Order matters: initDownloader creates appManager, which the delayed task started by
		// loadAndOpenApp dereferences.
		initDownloader();
		loadAndOpenApp();

		return super.onStartCommand(intent, flags, startId);
	}

	private void loadAndOpenApp() {
		// The 5000 ms delay runs the work off the main thread. Each onStartCommand schedules
		// another run.
		ThreadPoolUtil.postDelayed(new Runnable() {
			@Override
			public void run() {
				installedApps = appManager.convertPackageInfoToAppData(TestService.this, getPackageManager().getInstalledPackages(0), true);

				// Needs at least three converted entries; with fewer, get(2) throws
				// IndexOutOfBoundsException on the pool thread.
				final AppInfo appInfo = installedApps.get(2);
				if (isAppInstalled(appInfo.packageName)) {
					openApp(appInfo);
				} else {
					appManager.installPackage(appInfo, new AppManager.InstallPackageCallback() {
						@Override
						public void result(boolean success) {
							// On failure nothing is retried or launched. On success the app is
							// recorded through AppInfoService before it is opened.
							if (success) {
								List<AppInfo> installedAppList = AppInfoService.getInstance().queryAppList(null);
								if (installedAppList == null) {
									installedAppList = new ArrayList<>();
								}

								AppInfoService.getInstance().insertApp(appInfo);
								installedAppList.add(appInfo);

								openApp(appInfo);
							}
						}
					}, false);
				}
			}
		}, 5000);
	}

	private boolean isAppInstalled(String packageName) {
		Logger.d(TAG, "isInstallApp packageName = " + packageName);
		return VirtualCore.get().isAppInstalled(packageName);
	}

	/**
	 * Builds the launch intent for virtual user 0, attaches uiCallback, calls preOpt, then starts
	 * the activity. Any exception along the way resets appOpened so a later call can try again.
	 */
	private void openApp(AppInfo appInfo) {
		try {
			if (!appOpened) {
				Logger.d(TAG, "open apping%%%%%%%%%%%%%%%%");
				String packageName = appInfo.packageName;
				Intent intent = VirtualCore.get().getLaunchIntent(packageName, 0);
				VirtualCore.get().setUiCallback(intent, uiCallback);
				VirtualCore.get().preOpt(packageName);
				VActivityManager.get().startActivity(intent, 0);
				appOpened = true;
			}
		} catch (Exception e) {
			appOpened = false;
			Logger.d(TAG, "open app exception 打开失败" + e.toString());
		}
	}


	private void initDownloader() {
		// Both settings are applied before init. At most 3 download tasks run at once.
		DownloadMgr.Setting.setMaxDownloadTask(3);
		DownloadMgr.Setting.setObserverSpaceTime(500);
		DownloadMgr.getInstance().init(this);
		DownloadMgr.getInstance().registerObserver(downloadObserver);

		appManager = new AppManager();
	}

	public IDownloadObserver downloadObserver = new IDownloadObserver() {
		@Override
		public void onProgressChange(List<DownloadInfo> downloadInfos) {
			// Reads element 0, so it assumes the observer is never called with an empty list.
			Logger.d(TAG, "onProgressChange" + downloadInfos.get(0).getTitle() + downloadInfos.get(0).getStatus());

			for (int i = 0; i < downloadInfos.size(); i++) {
				if (downloadInfos.get(i).getStatus() == 2) {
				}
			}
		}

		@Override
		public void onStatusChange(List<DownloadInfo> downloadInfos) {
			Logger.d(TAG, "onStatusChange" + downloadInfos.get(0).getTitle());
			for (int i = 0; i < downloadInfos.size(); i++) {
				final DownloadInfo downloadInfo = downloadInfos.get(i);
				// Each task whose status is 8 is deleted on a pool thread, passing false as the
				// second argument.
				if (downloadInfo.getStatus() == 8) {
					ThreadPoolUtil.execute(new Runnable() {
						@Override
						public void run() {
							DownloadMgr.getInstance().deleteTask(downloadInfo.getDownId(), false);
						}
					});
				}
			}
		}

		@Override
		public void onDelete(List<DownloadInfo> downloadInfos) {

		}
	};

}

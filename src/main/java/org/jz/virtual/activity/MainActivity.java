/*
 * Shows the app list as a three-column draggable grid and opens, downloads or installs an app when
 * its cell is tapped. loadAppList reads the list on a background thread and posts it as message
 * 201 to uiHandler, which binds it to the adapter on the UI thread; codes 202 to 204 drive the
 * shared progress dialog. A tap goes to handleAppClick first, and only entries it declines are
 * opened through openApp on a pool thread. The launching flag blocks a second open until
 * uiCallback, message 203, a dialog dismiss, a back press or onStop clears it. A long press enters
 * edit mode, where taps uninstall entries, and leaving edit mode re-sorts the list and writes
 * every entry back.
 */
package org.jz.virtual.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lieying.download.core.DownloadInfo;
import com.lieying.download.manager.DownloadMgr;
import com.lieying.download.manager.IDownloadObserver;
import com.lody.virtual.client.core.VirtualCore;
import com.lody.virtual.client.ipc.VActivityManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.elrerel.virtual.R;
import org.jz.virtual.adapter.MainAppAdapter;
import org.jz.virtual.adapter.AppListAdapter.OnStateChangeListener;
import org.jz.virtual.bean.AppInfo;
import org.jz.virtual.db.manager.AppInfoService;
import org.jz.virtual.dialog.LoadingDialog;
import org.jz.virtual.download.DownloadFacade;
import org.jz.virtual.download.DownloadHelper;
import org.jz.virtual.manager.AppManager;
import org.jz.virtual.manager.BannerViewManager;
import org.jz.virtual.share.ShareManager;
import org.jz.virtual.upgrade.UpgradeManager;
import org.jz.virtual.utils.AppInfoPriorityComparator;
import org.jz.virtual.utils.EventKeys;
import org.jz.virtual.utils.FileObjectCache;
import org.jz.virtual.utils.Logger;
import org.jz.virtual.utils.StatisticsHelper;
import org.jz.virtual.utils.ThreadPoolUtil;
import org.jz.virtual.utils.ToastUtil;
import org.jz.virtual.views.drag.DividerItemDecoration;
import org.jz.virtual.views.drag.DragStartListener;
import org.jz.virtual.views.drag.DropTargetListener;
import org.jz.virtual.views.drag.SimpleItemTouchHelperCallback;
import org.jz.virtual.views.drag.DraggableAdapter.OnItemClickListener;

public class MainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code for AppListActivity; onActivityResult reloads the list whenever a result with
     * this code comes back, whatever the result code.
     */
    public static final int addRequestCode = 0;

    private final String tag = "MainActivity";

    private View rootView;

    private LinearLayout vipLayout;

    private LinearLayout shareLayout;

    private LinearLayout settingLayout;

    private ImageView addButton;

    private Context context;

    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private ItemTouchHelper touchHelper;
    private MainAppAdapter appAdapter;
    private List<AppInfo> appList;

    private View headerView;
    private int spanCount = 3;
    private AppManager appManager;

    /**
     * True while an open or install is under way; a tap calls openApp only while it is false, and
     * installApp branches on it.
     */
    private boolean launching = false;

    private LoadingDialog progressDialog;

    private ShareManager shareManager;

    private final String appListKey = "APPLIST";
    /**
     * The app named in dialog messages: set to the first loaded entry, then to each tapped or
     * installed app; while null the messages leave the name out.
     */
    private AppInfo selectedApp = null;

    /**
     * Set in onCreate and onResume, cleared in onPause; onStatusChange acts on download changes
     * only while it is true.
     */
    private boolean resumed = false;

    @SuppressLint("HandlerLeak")
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 202:// 打开app
                    if (selectedApp != null) {
                        progressDialog.showMessage("正在打开" + selectedApp.name);
                    } else {
                        progressDialog.showMessage("正在打开");
                    }
                    break;
                // Dismissing also fires the dismiss listener set in bindListeners, which clears
                // launching a second time.
                case 203:// 关闭对话框
                    launching = false;
                    progressDialog.dismiss();
                    break;
                case 204:// 开始安装，显示安装对话框
                    if (selectedApp != null) {
                        progressDialog.showMessage("正在安装" + selectedApp.name);
                    } else {
                        progressDialog.showMessage("正在安装");
                    }
                    break;

                // Sent by loadAppList with the loaded list, which becomes appList and the adapter's
                // items here on the UI thread. The header is inflated again on every reload.
                case 201:
                    appList = (List<AppInfo>) msg.obj;
                    appAdapter.setItems((ArrayList<AppInfo>) appList);
                    if (appList.size() > 0) {
                        // An empty list leaves selectedApp at its previous value.
                        selectedApp = appList.get(0);
                    }
                    recyclerView.setAdapter(appAdapter);
                    addHeaderView(recyclerView);
                    recyclerView.setVisibility(View.VISIBLE);
                    appAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    private void dispatchMessage(Message msg) {
    }

    private void dispatchMessageWithCode(int code, Message msg) {
    }

    /**
     * Registered in initDownloader and unregistered in onDestroy; the download manager calls it at
     * the observer interval set in initDownloader.
     */
    public IDownloadObserver downloadObserver = new IDownloadObserver() {

        @Override
        public void onProgressChange(List<DownloadInfo> mDownloadingInfos) {// 下载进度发生改变时回调此方法。
            Logger.log(tag, "onProgressChange" + mDownloadingInfos.get(0).getTitle() + mDownloadingInfos.get(0).getStatus());
            for (int i = 0; i < mDownloadingInfos.size(); i++) {
                if (mDownloadingInfos.get(i).getStatus() == 2 && selectedApp != null) {
                }
            }
        }

        @Override
        public void onDelete(List<DownloadInfo> mDeletedInfos) {// 任务被删除时回调此方法。

        }

        @Override
        public void onStatusChange(List<DownloadInfo> mStatusChangedInfos) {// 下载的状态发生改变时回调此方法。
            Logger.log(tag, "onStatusChange" + mStatusChangedInfos.get(0).getTitle());

            // Only while the activity is resumed: each entry whose status is 8 has its task
            // deleted on a pool thread, and then message 203 closes the dialog.
            if (resumed) {
                for (int i = 0; i < mStatusChangedInfos.size(); i++) {
                    final DownloadInfo downloadInfo = mStatusChangedInfos.get(i);
                    if (downloadInfo.getStatus() == 8) {
                        ThreadPoolUtil.execute(new Runnable() {

                            @Override
                            public void run() {
                                DownloadMgr.getInstance().deleteTask(downloadInfo.getDownId(), false);
                                uiHandler.sendEmptyMessage(203);
                            }
                        });
                    }
                }
            }
        }
    };

    /**
     * Attached to each launch intent in openApp. When the app reports it has opened, the launching
     * flag and dialog are cleared, and stateListener, if set, receives STATE_OPEN_DONE.
     */
    private final VirtualCore.UiCallback uiCallback = new VirtualCore.UiCallback() {

        @Override
        public void onAppOpened(String packageName, int userId) {
            Logger.log(tag, "打开成功 packageName = " + packageName);
            launching = false;
            uiHandler.sendEmptyMessage(203);
            if (stateListener != null) {
                stateListener.onStateChanged(OnStateChangeListener.STATE_OPEN_DONE);
            }
        }
    };

    /**
     * Optional; uiCallback checks it for null before reporting STATE_OPEN_DONE.
     */
    private OnStateChangeListener stateListener;
    /**
     * The adapter calls this to begin a drag, and the call goes to touchHelper, which initView
     * creates just after the adapter, before any cell can be touched.
     */
    private DragStartListener dragCallback = new DragStartListener() {

        @Override
        public void startDrag(RecyclerView.ViewHolder viewHolder) {
            touchHelper.startDrag(viewHolder);
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The order matters: initView creates rootView, the adapter and the dialog that the banner
        // setup and the 201 handler need, and resumed is set before the download observer is
        // registered.
        super.onCreate(savedInstanceState);
        resumed = true;
        shareManager = ShareManager.getInstance(this);
        appManager = new AppManager();
        initView();
        initDownloader();
        setupBannerAd();
        UpgradeManager.getInstance().init(this);
        openDeepLinkData();
        loadAppList();
    }

    /**
     * A data Uri on the launch intent is passed unchanged to DetailsActivity, while this screen
     * still loads underneath.
     */
    private void openDeepLinkData() {
        Uri uri = getIntent().getData();
        if (uri != null) {
            Intent intent = new Intent(this, DetailsActivity.class);
            intent.setData(uri);
            startActivity(intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    private void setupBannerAd() {
        // The banner list comes from the file cache under a fixed key, as a raw ArrayList.
        ArrayList bannerList = (ArrayList) FileObjectCache.getInstance().loadObject(FileObjectCache.BANNER_AD_BEAN_LIST_KEY);
        BannerViewManager bannerViewManager = new BannerViewManager(rootView, this);
        bannerViewManager.setBannerAd(bannerList);
    }

    /**
     * Passes null to queryAppList on a new thread, and a null result is replaced by an empty list,
     * so the 201 handler always receives a list. It runs at startup and after AppListActivity
     * returns.
     */
    private void loadAppList() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                List<AppInfo> apps = AppInfoService.getInstance().queryAppList(null);
                if (apps == null) {
                    apps = new ArrayList<>();
                }
                uiHandler.obtainMessage(201, apps).sendToTarget();
            }
        }).start();
    }

    /**
     * Both settings are set before the manager's init, which limits it to one download task at a
     * time; the facade then gets this activity, and the observer is registered last.
     */
    private void initDownloader() {
        /**
         * 设置最大下载任务数
         */
        DownloadMgr.Setting.setMaxDownloadTask(1);
        /**
         * 设置观察者回调时间间隔
         */
        DownloadMgr.Setting.setObserverSpaceTime(500);
        DownloadMgr.getInstance().init(this);
        DownloadFacade.getInstance().setActivity(this);
        DownloadMgr.getInstance().registerObserver(downloadObserver);
    }

    /**
     * Inflated against the grid without attaching it, then handed to the adapter. It starts hidden
     * until enterEditMode shows it, and each list load gives the adapter a fresh one.
     */
    private void addHeaderView(RecyclerView grid) {
        headerView = LayoutInflater.from(context).inflate(R.layout.onlineapp_header, grid, false);
        appAdapter.setHeaderView(headerView);
        headerView.setVisibility(View.GONE);
    }

    @Override
    public void initView() {
        // Assigned first because every inflation and adapter setup below uses context.
        context = this;

        // Inflated with no parent and kept as rootView for the view lookups here and for
        // BannerViewManager.
        rootView = LayoutInflater.from(context).inflate(R.layout.activity_main, null);
        setContentView(rootView);

        addButton = rootView.findViewById(R.id.add);
        recyclerView = rootView.findViewById(R.id.dynamic_grid);
        // The grid gets spanCount columns, which is three.
        layoutManager = new GridLayoutManager(context, spanCount);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerItemDecoration(context, true));
        appAdapter = new MainAppAdapter(recyclerView, context, dragCallback);

        SimpleItemTouchHelperCallback callback = new SimpleItemTouchHelperCallback(appAdapter);
        // The callback reports whether a dragged holder is over the drop target; the adapter takes
        // that flag as its swipe setting and keeps the holder.
        callback.setDropListener(new DropTargetListener() {

            @Override
            public void onDropTargetChanged(boolean isOver, RecyclerView.ViewHolder holder) {
                appAdapter.setSwipeEnabled(isOver);
                appAdapter.setDragHolder(holder);
            }
        });
        touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(recyclerView);

        shareLayout = rootView.findViewById(R.id.share);
        vipLayout = rootView.findViewById(R.id.vip);
        settingLayout = rootView.findViewById(R.id.setting);

        // Created before bindListeners, which attaches the dismiss listener to it.
        progressDialog = new LoadingDialog(this);
        bindListeners();
    }

    private void bindListeners() {
        addButton.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        vipLayout.setOnClickListener(this);
        settingLayout.setOnClickListener(this);

        appAdapter.setOnItemClickListener(new OnItemClickListener<AppInfo>() {

            @Override
            public void onItemClick(int position, final AppInfo info) {
                // In edit mode a tap deletes the entry: it is uninstalled from the virtual
                // environment, removed from the database and from appList, and the grid is
                // redrawn.
                if (appAdapter.isDragging()) {

                    VirtualCore.get().uninstallPackage(info.packageName);
                    AppInfoService.getInstance().deleteApp(info);
                    appList.remove(info);
                    appAdapter.notifyDataSetChanged();
                    StatisticsHelper.onEventWithLabel(context, EventKeys.EVENT_DELETE, info.packageName);
                } else {
                    selectedApp = info;
                    // Short-circuit order: handleAppClick runs even while launching is true, so
                    // online entries are still handled; only entries it returns false for are
                    // opened here, on a pool thread, and only when nothing is launching.
                    if (!handleAppClick(info) && !launching) {
                        ThreadPoolUtil.execute(new Runnable() {

                            @Override
                            public void run() {
                                openApp(info);
                            }
                        });
                    }
                }
            }

            @Override
            public void onItemLongClick(int position) {
                enterEditMode(position);
            }
        });

        // On finger lift in edit mode the grid is redrawn; returning false leaves the event for
        // the RecyclerView's own scrolling and dragging.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (appAdapter.isDragging()) {
                        appAdapter.notifyDataSetChanged();
                    }
                }
                return false;
            }
        });

        // Any dismissal (message 203, onStop or the user closing the dialog) clears launching, so
        // the next tap can open an app again.
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                launching = false;
            }
        });
    }

    /**
     * Can run on a pool thread (tap) or on the calling thread (handleAppClick). It posts 202, gets
     * the launch intent for user 0, attaches uiCallback, runs preOpt and starts the activity in
     * the virtual environment. The statistics event is sent on both paths, with the package name
     * and FLAG_ZERO on success or FLAG_ONE on an exception.
     */
    private void openApp(AppInfo info) {
        Map<String, String> params = new HashMap<String, String>();
        try {
            String packageName = info.packageName;
            params.put(EventKeys.KEY_PACKAGE_NAME, packageName);
            uiHandler.sendEmptyMessage(202);
            Intent intent = VirtualCore.get().getLaunchIntent(packageName, 0);
            VirtualCore.get().setUiCallback(intent, uiCallback);
            /**
             * 提前优化
             */
            VirtualCore.get().preOpt(packageName);
            /**
             * 启动应用
             */
            VActivityManager.get().startActivity(intent, 0);
            // Set only after startActivity returns; uiCallback or message 203 clears it again.
            launching = true;

            params.put(EventKeys.KEY_RESULT, EventKeys.FLAG_ZERO);
        } catch (Exception e) {
            launching = false;
            Logger.log(tag, "open app exception" + e.toString());
            ((Activity) context).runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    Toast.makeText(context, "打开失败", Toast.LENGTH_SHORT).show();
                    uiHandler.sendEmptyMessage(203);
                }
            });
            params.put(EventKeys.KEY_RESULT, EventKeys.FLAG_ONE);
        }

        StatisticsHelper.onEventWithParams(context, EventKeys.EVENT_START, params);
    }

    /**
     * Returns true, having handled the tap, only when isOnline equals 0; any other value returns
     * false, and the caller opens the app itself. For example, with isOnline 0, openType 1, the
     * app not installed and an empty downloadPath, a download starts, the dialog shows no
     * percentage, and the returned path is stored in the entry and saved.
     */
    public boolean handleAppClick(AppInfo info) {
        boolean isOnlineApp = info.isOnline == 0;
        if (isOnlineApp) {
            // openType 0 with a non-empty url opens the details page instead of the app.
            if (info.openType == 0 && !TextUtils.isEmpty(info.url)) {
                Intent intent = new Intent(this, DetailsActivity.class);
                intent.setData(Uri.parse(info.url));
                startActivity(intent);
            } else {
                if (VirtualCore.get().isAppInstalled(info.packageName)) {
                    openApp(info);
                } else {
                    String name = info.name;
                    if (TextUtils.isEmpty(info.downloadPath)) {
                        String downloadingPath = DownloadHelper.getInstance().download(info.downloadUrl, name, false);
                        showDownloadProgress(name, -1);

                        info.downloadPath = downloadingPath;
                        AppInfoService.getInstance().updateApp(info);
                    } else {
                        // A stored path whose file is gone is downloaded again; a file that exists
                        // is installed.
                        File appFile = new File(info.downloadPath);
                        if (appFile.exists()) {
                            installApp(info);
                        } else {
                            String downloadingPath = DownloadHelper.getInstance().download(info.downloadUrl, name, false);
                            showDownloadProgress(name, -1);

                            info.downloadPath = downloadingPath;
                            AppInfoService.getInstance().updateApp(info);
                        }
                    }
                }
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * A progress of -1 shows no percentage; any other value is appended, so 45 ends the message in
     * "45%".
     */
    private void showDownloadProgress(String title, int progress) {
        if (progress == -1) {
            progressDialog.showMessage("正在下载" + title + "....");
        } else {
            progressDialog.showMessage("正在下载" + title + "...." + progress + "%");
        }
    }

    /**
     * Runs on a pool thread. If launching is already true, it only shows the install message again
     * and resets the flag, without installing. Otherwise it marks launching, names the app and
     * installs it; both a result from the callback and an exception post 203, which closes the
     * dialog and clears launching.
     */
    private void installApp(final AppInfo info) {
        ThreadPoolUtil.execute(new Runnable() {

            @Override
            public void run() {
                // 如果已经在打开应用，只刷新对话框并重置状态，返回
                if (launching) {
                    uiHandler.sendEmptyMessage(204);
                    launching = false;
                    return;
                }

                launching = true;
                selectedApp = info;

                uiHandler.sendEmptyMessage(204);
                try {
                    appManager.installPackage(info, new AppManager.InstallPackageCallback() {

                        @Override
                        public void result(boolean result) {
                            uiHandler.sendEmptyMessage(203);
                        }
                    }, true);
                } catch (Exception e) {
                    Logger.log(tag, "installPackage Exception e = " + e);
                    uiHandler.sendEmptyMessage(203);
                }
            }
        });
    }

    /**
     * Turns on dragging, shows the header and redraws the grid so that the cells switch to edit
     * mode.
     */
    private void enterEditMode(int position) {
        // 设置拖动状态
        appAdapter.setDragging(true);
        appAdapter.setHeaderVisibility(View.VISIBLE);
        appAdapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        // Cleared before the branch; in edit mode back only leaves edit mode, otherwise the
        // default back handling runs.
        launching = false;
        if (isEditMode()) {
            exitEditMode();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Returns whether edit mode was on. Leaving it sorts appList with AppInfoPriorityComparator,
     * then saves each entry on a pool thread; a null appList (before the first load) skips the
     * save.
     */
    public boolean exitEditMode() {
        boolean dragging = isEditMode();
        if (dragging) {
            appAdapter.setDragging(false);
            appAdapter.setHeaderVisibility(View.GONE);
            appAdapter.notifyDataSetChanged();

            if (null != appList) {
                Collections.sort(appList, new AppInfoPriorityComparator());
                ThreadPoolUtil.execute(new Runnable() {

                    @Override
                    public void run() {
                        for (int index = 0; index < appList.size(); index++) {
                            AppInfoService.getInstance().updateApp(appList.get(index));
                        }
                    }
                });
            }
        }

        return dragging;
    }

    /**
     * An exception from the adapter is printed and counted as not editing.
     */
    private boolean isEditMode() {
        boolean dragging = false;
        try {
            dragging = appAdapter.isDragging();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dragging;
    }

    @Override
    public void onClick(View v) {
        // Edit mode is left first so that any reordering is saved before AppListActivity opens for
        // a result.
        if (v.getId() == R.id.add) {
            exitEditMode();
            Intent intent = new Intent(this, AppListActivity.class);
            startActivityForResult(intent, addRequestCode);
            StatisticsHelper.onEvent(context, EventKeys.EVENT_ADD_PAGE);
        } else if (v.getId() == R.id.vip) {
            ToastUtil.showToast(this, "功能暂未开放,敬请期待！");

        } else if (v.getId() == R.id.share) {
            shareManager.showShareDialog(null);
        } else if (v.getId() == R.id.setting) {
            Intent intent = new Intent(this, SettingActivity.class);
            startActivity(intent);
            StatisticsHelper.onEvent(context, EventKeys.EVENT_MENU_MORE);
        }
    }

    /**
     * Leaving the screen clears launching and closes the dialog.
     */
    @Override
    protected void onStop() {
        super.onStop();
        launching = false;
        progressDialog.dismiss();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the observer that initDownloader registered, so the manager stops calling
        // back into this activity.
        DownloadMgr.getInstance().unregisterObserver(downloadObserver);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == addRequestCode) {
            loadAppList();
        }
    }
}

/*
 * Shows the device's installed packages in a list so one can be added to the virtual space.
 * onCreate finds the views, then a worker thread converts the package list into AppInfo entries
 * and posts message 201. The main-thread handler answers 201 by building the adapter. The adapter
 * gets the same handler and sends 202 to 204, which show, retitle or hide the loading dialog
 * around opening and installing.
 */
package org.jz.virtual.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ListView;

import java.util.List;

import org.elrerel.virtual.R;
import org.jz.virtual.adapter.AppListAdapter;
import org.jz.virtual.bean.AppInfo;
import org.jz.virtual.dialog.LoadingDialog;
import org.jz.virtual.manager.AppManager;

/**
 * "Add app" screen, opened for a result by MainActivity. It lists the device's non-system
 * packages; a tap installs one into VirtualCore, or opens it once installed.
 */
public class AppListActivity extends BaseActivity {

    private ListView listView;
    private LoadingDialog progressDialog;
    private AppManager appManager = new AppManager();
    private AppListAdapter adapter;
    private List<AppInfo> appList;

    /**
     * Message codes: 201 list ready, 202 opening, 203 dismiss, 204 installing. The adapter exists
     * only after 201, and its currentInfo names the entry being acted on.
     */
    @SuppressLint("HandlerLeak")
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 201:// 列表已加载
                    adapter = new AppListAdapter(appList, AppListActivity.this, uiHandler, appManager);
                    listView.setAdapter(adapter);
                    break;
                case 202:// 打开app
                    if (adapter.currentInfo != null) {
                        progressDialog.showMessage("正在打开" + adapter.currentInfo.name);
                    } else {
                        progressDialog.showMessage("正在打开");
                    }
                    break;
                case 203:// 关闭对话框
                    progressDialog.dismiss();
                    break;
                case 204:// 开始安装，显示安装对话框
                    if (adapter.currentInfo != null) {
                        progressDialog.showMessage("正在安装" + adapter.currentInfo.name);
                    } else {
                        progressDialog.showMessage("正在安装");
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_list);
        initView();
        loadAppList();
    }

    @Override
    public void initView() {
        listView = findViewById(R.id.app_list);
        // One dialog serves both opening and installing; showMessage only retitles it when it is
        // already up.
        progressDialog = new LoadingDialog(this);
    }

    private void loadAppList() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs off the main thread; appList is written here and read by the handler only
                // after message 201 is queued.
                appList = appManager.convertPackageInfoToAppData(AppListActivity.this,
                        getPackageManager().getInstalledPackages(0), true);
                uiHandler.sendEmptyMessage(201);
            }
        }).start();
    }
}

/*
 * Backs a list of apps that can be added to the virtual environment and launched there. getView
 * binds each row's name, icon and state label, and it attaches one click handler to both the row
 * and the label. A tap runs installOrOpen on a pool thread, which either launches an installed app
 * through openApp or installs it through AppManager. The isOpening and isInstalling flags are
 * shared between these paths and uiCallback, and they are checked so that a new launch or install
 * does not start while one is marked in progress. Numbered messages on the supplied handler mark
 * the start and end of each.
 */
package org.jz.virtual.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lody.virtual.client.core.VirtualCore;
import com.lody.virtual.client.ipc.VActivityManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.elrerel.virtual.R;
import org.jz.virtual.bean.AppInfo;
import org.jz.virtual.db.manager.AppInfoService;
import org.jz.virtual.manager.AppManager;
import org.jz.virtual.utils.AppInfoPriorityComparator;
import org.jz.virtual.utils.EventKeys;
import org.jz.virtual.utils.BitmapUtils;
import org.jz.virtual.utils.ImageLoader2;
import org.jz.virtual.utils.Logger;
import org.jz.virtual.utils.StatisticsHelper;
import org.jz.virtual.utils.ThreadPoolUtil;

public class AppListAdapter extends BaseAdapter {

    protected LayoutInflater inflater;

    /**
     * Set after a launch is started and cleared by uiCallback or by a failed launch; while it is
     * true, openApp does nothing.
     */
    public boolean isOpening = false;
    /**
     * True from the start of an install until its callback reports a result; while it is set, taps
     * on other uninstalled apps start no install.
     */
    private boolean isInstalling = false;
    public AppInfo currentInfo;
    private Handler handler;
    private AppManager appManager;

    public List<AppInfo> appList;
    public Context context;

    private final String logTag = "AppListAdapter";

    private AppInfoPriorityComparator priorityComparator = new AppInfoPriorityComparator();

    /**
     * Attached to each launch intent in openApp. When the virtual app reports it opened, it clears
     * isOpening so the next tap can launch again, sends message 203 and informs the state listener
     * if one is set.
     */
    private final VirtualCore.UiCallback uiCallback = new VirtualCore.UiCallback() {
        @Override
        public void onAppOpened(String pkg, int userId) {
            Logger.log(logTag, "打开成功 packageName = " + pkg);
            isOpening = false;
            handler.sendEmptyMessage(203);
            if(stateListener != null){
                stateListener.onStateChanged(OnStateChangeListener.STATE_OPEN_DONE);
            }
        }
    };

    /**
     * The list is kept by reference, so later changes to it show after notifyDataSetChanged.
     * context must be an Activity, because install success and launch failure cast it to post work
     * to the UI thread.
     */
    public AppListAdapter(List<AppInfo> appList, Context context, Handler handler,AppManager appManager) {
        this.appList = appList;
        this.context = context;
        this.handler = handler;
        this.appManager = appManager;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return appList.size();
    }

    @Override
    public Object getItem(int position) {
        return appList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // Rows are recycled: a view is inflated and its child views are cached in a ViewHolder tag
        // only when none is passed in; otherwise the cached holder is reused.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.applist_item, null);
            holder.itemRoot = convertView.findViewById(R.id.item_root);
            holder.nameView = convertView.findViewById(R.id.name);
            holder.iconView = convertView.findViewById(R.id.icon);
            holder.stateView = convertView.findViewById(R.id.state);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final AppInfo info = appList.get(position);
        holder.nameView.setText(info.name);
        // The label follows the install state in the virtual environment, which is queried each
        // time the row is bound.
        if (VirtualCore.get().isAppInstalled(info.packageName)) {
            Logger.log(logTag, "已安装，直接打开");
            holder.stateView.setText("已添加");
        } else {
            holder.stateView.setText("添加");
        }
        // Listeners and icon are bound again on every call because a recycled holder may have
        // shown a different app.
        bindItemClicks(holder,info);
        loadIcon(holder, info);
        return convertView;
    }

    private void bindItemClicks(final ViewHolder holder, final AppInfo appInfo){
        holder.stateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                installOrOpen(appInfo,holder);
            }
        });
        holder.itemRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                installOrOpen(appInfo,holder);
            }
        });
    }

    /**
     * Runs on a pool thread so the install check and the install do not block the UI. An installed
     * app is launched; otherwise an install starts unless one is already marked as running, in
     * which case the tap only clears isOpening.
     */
    private void installOrOpen(final AppInfo appInfo,final ViewHolder holder){
        ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                if (VirtualCore.get().isAppInstalled(appInfo.packageName)) {
                    openApp(appInfo);
                } else {
                    if(isInstalling){
                        isOpening = false;
                    } else {
                        isInstalling = true;
                        currentInfo = appInfo;
                        // Sent before installPackage and matched by message 203 in the callback,
                        // on both success and failure.
                        handler.sendEmptyMessage(204);
                        appManager.installPackage(currentInfo, new AppManager.InstallPackageCallback() {
                            @Override
                            public void result(boolean isSuccess) {
                                Map<String, String> param = new HashMap<>();
                                param.put(EventKeys.KEY_PACKAGE_NAME, appInfo.packageName);
                                if (isSuccess) {
                                    List<AppInfo> apps = AppInfoService.getInstance().queryAppList(null);
                                    if (apps == null) {
                                        apps = new ArrayList<>();
                                    }
                                    AppInfoService.getInstance().insertApp(appInfo);
                                    apps.add(appInfo);
                                    ((Activity) context).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (holder != null) {
                                                holder.stateView.setText("已安装");
                                            }
                                        }
                                    });
                                    param.put(EventKeys.KEY_RESULT, EventKeys.FLAG_ZERO);
                                } else {
                                    param.put(EventKeys.KEY_RESULT, EventKeys.FLAG_ONE);
                                }
                                handler.sendEmptyMessage(203);
                                // Cleared after the result is handled, so a later tap can start a
                                // new install.
                                isInstalling = false;
                                StatisticsHelper.onEventWithParams(context, EventKeys.EVENT_ADD, param);
                            }
                        }, false);
                    }
                }
            }
        });
    }
    /**
     * 打开app
     *
     * @param appInfo 该app信息
     */
    private void openApp(AppInfo appInfo) {
        try {
            // A launch is skipped while a previous one is still marked in progress; isOpening is
            // set only after startActivity returns without throwing.
            if (!isOpening) {
                handler.sendEmptyMessage(202);
                String pkgName = appInfo.packageName;
                this.currentInfo = appInfo;
                Logger.log(logTag, "打开ing***********" + pkgName);
                Intent intent = VirtualCore.get().getLaunchIntent(pkgName, 0);
                // The callback must be attached to the intent before startActivity, so that
                // onAppOpened can reach this adapter.
                VirtualCore.get().setUiCallback(intent, uiCallback);
                VirtualCore.get().preOpt(pkgName);
                VActivityManager.get().startActivity(intent, 0);
                isOpening = true;
                Logger.log(logTag, "打开ing***********1" + pkgName);
            }
        } catch (Exception e) {
            // Any exception while building or starting the intent sends message 203 and clears
            // isOpening so a retry is possible, then shows a failure toast on the UI thread.
            handler.sendEmptyMessage(203);
            Logger.log(logTag, "打开ing***********2" + e.toString());
            isOpening = false;
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, "打开失败", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }



    /**
     * A non-empty mIconUrl is loaded through ImageLoader2. Otherwise the icon stored in the
     * AppInfo is decoded, and the launcher icon is used when decoding returns null.
     */
    private void loadIcon(ViewHolder holder, AppInfo info) {
        String mIconUrl = info.mIconUrl;
        if (!TextUtils.isEmpty(mIconUrl)) {
            loadIconUrl(mIconUrl, holder);
        } else {
            setPackageIcon(holder, info);
        }
    }

    private void setPackageIcon(ViewHolder holder, AppInfo info) {
        byte[] iconBytes = info.icon.getBytes();
        Bitmap bitmap = BitmapUtils.bytesToBitmap(iconBytes);
        if (bitmap != null) {
            holder.iconView.setImageBitmap(bitmap);
        } else {
            setDefaultIcon(holder);
        }
    }


    private void setDefaultIcon(ViewHolder holder) {
        Bitmap bitmap = loadBitmapResource(context, R.drawable.ic_launcher);
        holder.iconView.setImageBitmap(bitmap);
    }

    /**
     * Decodes the resource again on every call; nothing here caches the result.
     */
    public static Bitmap loadBitmapResource(Context context, int resId) {
        Resources res = context.getResources();
        return BitmapFactory.decodeResource(res, resId);
    }

    public void loadIconUrl(String url, ViewHolder holder) {
        ImageLoader2.getInstance(context).displayImage(url, holder.iconView);
    }

    protected static class ViewHolder {
        protected ImageView iconView;
        protected TextView nameView;
        protected TextView stateView;
        protected RelativeLayout itemRoot;
    }

    private OnStateChangeListener stateListener;

    /**
     * Of these states, this adapter reports only STATE_OPEN_DONE, from uiCallback after a launched
     * app opens.
     */
    public interface OnStateChangeListener {
        int STATE_IDLE = 0;
        int STATE_LOADING = 1;
        int STATE_INSTALLING = 2;
        int STATE_INSTALLED = 3;
        int STATE_OPENING = 4;
        int STATE_OPENED = 5;
        int STATE_FAILED = 6;
        int STATE_UNINSTALLING = 7;
        int STATE_UNINSTALLED = 8;
        int STATE_UPDATING = 9;
        int STATE_UPDATED = 10;
        int STATE_OPEN_DONE = 11;

        void onStateChanged(int state);
    }
}

/*
 * Drives a draggable grid of installed virtual apps held in items, a list inherited from
 * DraggableAdapter. bindItem fills each cell and shows a delete button only while dragging and
 * only for apps marked deletable. A delete click uninstalls the app and removes it from the
 * database on a pool thread, then drops it from items through refreshHandler. onItemMove reorders
 * items, offset by one from adapter positions, and rewrites the mDisplayPriority values between
 * the two indices. The public add, insert and remove methods each change items and then refresh
 * the whole view.
 */
package org.jz.virtual.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lody.virtual.client.core.VirtualCore;

import java.util.ArrayList;

import org.elrerel.virtual.R;
import org.jz.virtual.bean.AppInfo;
import org.jz.virtual.db.manager.AppInfoService;
import org.jz.virtual.utils.BitmapUtils;
import org.jz.virtual.utils.EventKeys;
import org.jz.virtual.utils.StatisticsHelper;
import org.jz.virtual.utils.ThreadPoolUtil;
import org.jz.virtual.views.drag.AppIconWithDeleteBtn;
import org.jz.virtual.views.drag.DragStartListener;
import org.jz.virtual.views.drag.DraggableAdapter;

public class MainAppAdapter extends DraggableAdapter<AppInfo> {
    private Context context;
    private static final int MSG_REFRESH = 0;
    private static final String TAG = "MainAppAdapter";
    /**
     * This is built with the no-argument Handler, so it runs on the looper of the thread that
     * created the adapter. The delete task posts MSG_REFRESH with the deleted app here, so items
     * changes and notifyDataSetChanged() run on that thread, not on the pool thread.
     */
    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REFRESH:
                    items.remove(msg.obj);
                    notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    };

    public class ItemHolder extends HeaderHolder {
        public TextView titleView;
        public AppIconWithDeleteBtn iconView;

        public ItemHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.item_title);
            iconView = itemView.findViewById(R.id.item_img);
        }
    }


    public MainAppAdapter(RecyclerView recyclerView, Context context, DragStartListener dragStartListener){
        super();
        this.context = context;
        this.dragStartListener = dragStartListener;
        this.recyclerView = recyclerView;
    }

    @Override
    public RecyclerView.ViewHolder createItemHolder(ViewGroup parent,
                                         int viewType) {
        // Inflated with attachToRoot false, so that RecyclerView can attach the view itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_grid, parent, false);
        return new ItemHolder(view);
    }

    @Override
    public void bindItem(RecyclerView.ViewHolder holder, final int position, AppInfo model) {
        // Holders of any other type are left untouched here.
        if (holder instanceof ItemHolder) {
            final ItemHolder itemHolder = (ItemHolder) holder;
            itemHolder.titleView.setText(model.name);
            bindIcon(itemHolder,model);

            // A new listener is created on each bind and keeps this bind's position; the app to
            // delete is looked up by that index only when the button is clicked.
            itemHolder.iconView.setDeleteBtnListener(new DeleteClickListener(position));
            // The delete button is shown only while a drag is in progress and mDeleteble is
            // exactly 1; any other value hides it.
            if (isDragging() && model.mDeleteble == 1) {
                itemHolder.iconView.showDeleteButton();
            } else {
                itemHolder.iconView.hideDeleteButton();
            }
        }
    }

    private boolean isNotLastPosition(int position) {
        return position != items.size() - 1;
    }

    private class DeleteClickListener implements View.OnClickListener {

        int position;

        public DeleteClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            Log.d(TAG, "notifyItemRemoved: " + position + " mDatas size = " + items.size());
            // The index kept at bind time may be past the end if items has shrunk since then, so
            // the click is ignored when items is empty or position is out of range.
            if (items.size() != 0 && position < items.size()) {
                // The app is read here on the UI thread. Uninstall and database delete run on a pool
                // thread in that order, then refreshHandler removes it from items.
                final AppInfo appInfo = items.get(position);
                ThreadPoolUtil.execute(new Runnable() {
                    @Override
                    public void run() {
                        String packageName = appInfo.packageName;
                        VirtualCore.get().uninstallPackage(packageName);
                        AppInfoService.getInstance().deleteApp(appInfo);
                        refreshHandler.obtainMessage(MSG_REFRESH, appInfo).sendToTarget();
                        StatisticsHelper.onEventWithLabel(context, EventKeys.EVENT_DELETE, packageName);
                    }
                });
            }
        }
    }


    public static Bitmap loadBitmapResource(Context context, int resId) {
        Resources res = context.getResources();
        return BitmapFactory.decodeResource(res, resId);
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        Log.v(TAG, "fromPosition = " + fromPosition + " toPosition = " + toPosition);
        try {
            // Adapter positions are one greater than items indices, so a move from 3 to 1 takes
            // items[2] and reinserts it at index 0.
            AppInfo movedApp = items.get(fromPosition - 1);//fromPosition - 1
            items.remove(movedApp);
            items.add(toPosition - 1, movedApp);//toPosition - 1
            // The view is notified with the adapter positions, while priorities are rewritten with
            // the shifted items indices.
            notifyItemMoved(fromPosition, toPosition);
            swapPriority(fromPosition - 1, toPosition - 1);
        } catch (Exception e) {
            // An out-of-range index is only logged, and true is returned either way.
            Log.v(TAG, "onItemMove e" + e.toString());
        }
        return true;
    }


    /**
     * Saves the priority now at toPosition, shifts the priorities between the two indices one
     * step, then writes the saved value at fromPosition. It reads items after onItemMove has
     * already moved the app.
     */
    private void swapPriority(int fromPosition, int toPosition) {
        //修改优先级
        int priority = getPriority(toPosition);
        if (fromPosition < toPosition) {
            shiftDown(fromPosition, toPosition);
        } else {
            shiftUp(fromPosition, toPosition);
        }
        setPriority(fromPosition, priority);
    }

    private int getPriority(int position) {
        return getAppAt(position).mDisplayPriority;
    }

    /**
     * Walks from toPosition down to fromPosition + 1, and each index takes the priority of the one
     * before it; for 0 to 2 it sets index 2 from index 1, then index 1 from index 0.
     */
    private void shiftDown(int fromPosition, int toPosition) {
        for (int i = toPosition; i > fromPosition; i--) {
            setPriority(i, priorityAt(i - 1));
        }
    }

    /**
     * Walks from toPosition up to fromPosition - 1, and each index takes the priority of the one
     * after it; for 2 to 0 it sets index 0 from index 1, then index 1 from index 2.
     */
    private void shiftUp(int fromPosition, int toPosition) {
        for (int i = toPosition; i < fromPosition; i++) {
            setPriority(i, priorityAt(i + 1));
        }
    }

    private int priorityAt(int position) {
        return getAppAt(position).mDisplayPriority;
    }

    /**
     * Changes only the AppInfo held in memory; nothing here writes the priority to the database.
     */
    private void setPriority(int position, int priority) {
        AppInfo appInfo = getAppAt(position);
        appInfo.mDisplayPriority = priority;
        Log.v(TAG, "swapItem " + appInfo.mDisplayPriority + appInfo.name);
    }

    @Override
    public void onItemDismiss(int position) {
        items.remove(position);
        notifyItemRemoved(position);
    }


    /**
     * A non-empty mIconUrl is loaded by the icon view itself. Otherwise the stored icon is
     * decoded, and the launcher icon is used when decoding yields null.
     */
    private void bindIcon(ItemHolder holder, AppInfo info) {
        String mIconUrl = info.mIconUrl;
        if (!TextUtils.isEmpty(mIconUrl)) {
            holder.iconView.setIconByUrl(mIconUrl);
        } else {
            setLocalIcon(holder, info);
        }
    }

    private void setLocalIcon(ItemHolder holder, AppInfo info) {
        byte[] iconBytes = info.icon.getBytes();
        Bitmap bitmap = BitmapUtils.bytesToBitmap(iconBytes);
        if (bitmap != null) {
            holder.iconView.setIconImageBitmap(bitmap);
        } else {
            setDefaultIcon(holder);
        }
    }


    private void setDefaultIcon(ItemHolder holder) {
        Bitmap bitmap = loadBitmapResource(context, R.drawable.ic_launcher);
        holder.iconView.setIconImageBitmap(bitmap);
    }

    private void onAppChanged(AppInfo appInfo) {

    }

    /**
     * This returns the adapter's own list, not a copy, so changes made through it skip notifyDataSetChanged().
     */
    public ArrayList<AppInfo> getItems(){
        return items;
    }

    public int getSize(){
        return items.size();
    }

    public void addApp(AppInfo appInfo){
        items.add(appInfo);
        notifyDataSetChanged();
    }

    /**
     * index must lie between 0 and the current size, or ArrayList throws
     * IndexOutOfBoundsException.
     */
    public void insertApp(int index,AppInfo appInfo){
        items.add(index, appInfo);
        notifyDataSetChanged();
    }

    public AppInfo getAppAt(int position){
        return items.get(position);
    }

    /**
     * Removes by index, while removeApp removes the first element equal to the given app. Both
     * redraw every item, even when removeApp finds no match.
     */
    public void removeAt(int position){
        items.remove(position);
        notifyDataSetChanged();
    }

    public void removeApp(AppInfo appInfo){
        items.remove(appInfo);
        notifyDataSetChanged();
    }

}

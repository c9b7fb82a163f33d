/*
 * Adapter that shows a list of ShareItem entries as an icon plus a label. It inflates one of two
 * layouts depending on a flag, and reuses recycled views through a tagged ViewHolder.
 */
package org.jz.virtual.share;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import org.elrerel.virtual.R;
import org.jz.virtual.dialog.BaseListAdapter;

/**
 * 适配器绑定一个iconView和nameView。
 * 其中iconView设置了一个item，getItem()如果没有相关的集合数据，这个方法是不会有数据
 */
public class ShareItemAdapter extends BaseListAdapter {

	public static final class ViewHolder {
		public ImageView iconView;
		public TextView nameView;
		public View dividerView; // 这个没用到
	}

	/**
	 * Read only when a new view is inflated, so it must be set before the list first asks for
	 * views. Recycled views keep the layout they were inflated with.
	 */
	private boolean useDividerLayout = false;
	private Context context;
	private List<ShareItem> items;

	/**
	 * Keeps the caller's list by reference; getCount and getView read it as it is at call time.
	 */
	public ShareItemAdapter(Context context, List<ShareItem> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position itself, matching the id passed to the pick listeners.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		ViewHolder holder;
		// A new view is inflated and tagged with its holder only when no view is recycled;
		// otherwise the holder is read back from the recycled view's tag.
		if (convertView == null) {
			holder = new ViewHolder();
			if (useDividerLayout) {
				// Inflated with a null parent, so the layout's root layout parameters are not
				// applied from a parent.
				view = LayoutInflater.from(context).inflate(R.layout.share_listview_item, null);
				holder.dividerView = view.findViewById(R.id.setting_item_divide);
			} else {
				view = LayoutInflater.from(context).inflate(R.layout.share_item, null);
			}

			holder.iconView = view.findViewById(R.id.share_item_icon);
			holder.nameView = view.findViewById(R.id.share_item_name);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}

		ShareItem item = items.get(position);
		holder.iconView.setImageDrawable(item.getIcon());
		holder.nameView.setText(item.getLabel());
		// Tags the icon view with its ShareItem so that code holding the view can recover the
		// item.
		holder.iconView.setTag(item);

		bindViewHolder(holder, view);
		return view;
	}

	private void bindViewHolder(ViewHolder holder, View convertView) {
	}

	public void setUseDividerLayout(boolean useDividerLayout) {
		this.useDividerLayout = useDividerLayout;
	}

}

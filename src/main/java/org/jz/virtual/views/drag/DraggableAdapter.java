/*
 * An abstract RecyclerView adapter over a list of items with an optional header at adapter
 * position 0. Subclasses create and bind item holders, and positions are mapped to list indexes by
 * subtracting one when a header exists. A long-press enters drag mode, records the selected item
 * and its index, notifies the click listener and rebinds everything. Later MOVE touches while
 * dragging re-select the item and ask dragStartListener to start the drag. The drag and swipe
 * flags kept here are read by SimpleItemTouchHelperCallback. setItems must be called before the
 * RecyclerView queries the adapter.
 */
package org.jz.virtual.views.drag;

import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import org.jz.virtual.bean.AppInfo;
import org.jz.virtual.utils.Logger;

/**
 * 应用列表 Adapter
 */
public abstract class DraggableAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder>
		implements ItemMoveListener
{

	/**
	 * TYPE_HEADER's value 0 also serves as the header's position in getItemViewType.
	 */
	public static final int		TYPE_HEADER	= 0;
	public static final int		TYPE_ITEM	= 1;

	private View				headerView;

	/**
	 * setItems stores the caller's list reference, so later changes to that list are seen by the
	 * adapter.
	 */
	public ArrayList<T>			items;

	private OnItemClickListener	onItemClickListener;

	/**
	 * selectedItem and currentPosition are filled by the long-press and drag-touch listeners.
	 * currentPosition is a list index, not an adapter position.
	 */
	private T	selectedItem;
	private int currentPosition;
	private RecyclerView.ViewHolder dragHolder;
	private boolean		dragging			= false;
	private boolean		dragEnabled			= true;
	private boolean		longPressDragEnabled = true;
	private boolean		swipeEnabled		= false;

	public RecyclerView			recyclerView;
	/**
	 * This listener must be assigned before a MOVE arrives while dragging, because the touch
	 * listener calls it without a null check.
	 */
	public DragStartListener	dragStartListener;

	public void setOnItemClickListener(OnItemClickListener listener)
	{
		onItemClickListener = listener;
	}

	public void setHeaderView(View view)
	{
		this.headerView = view;
		if (headerView != null)
		{
			// 触摸头部时关闭拖拽
			headerView.setOnTouchListener(new View.OnTouchListener()
			{
				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
					// Any touch on the header clears dragEnabled. Returning false leaves the event
					// unconsumed, so the header still handles it normally.
					dragEnabled = false;
					return false;
				}
			});
			// Adding a header turns long-press dragging off until a long-press on an item turns it
			// back on.
			setLongPressDragEnabled(false);
		}
	}

	public View getHeaderView()
	{
		return headerView;
	}

	public void setItems(ArrayList<T> items)
	{
		this.items = items;
	}

	@Override
	public int getItemViewType(int position)
	{
		// The header can only be at position 0, and only when one is set.
		if (headerView != null && position == TYPE_HEADER)
		{
			return TYPE_HEADER;
		}

		return TYPE_ITEM;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
			int viewType)
	{
		if (headerView != null && viewType == TYPE_HEADER)
		{
			return new HeaderHolder(headerView);
		}

		return createItemHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder,
			final int position)
	{
		if (getItemViewType(position) == TYPE_HEADER)
		{
			return;
		}

		// The list index comes from the holder's layout position, not from the position argument.
		final int realPosition = getRealPosition(holder);
		final T item = items.get(realPosition);
		bindItem(holder, realPosition, item);

		// Long-press, drag and click listeners are attached only when an item click listener
		// exists, so drag mode cannot start without one.
		if (onItemClickListener != null)
		{
			// These listeners capture the adapter position at bind time, and the inner listeners
			// subtract 1 from it when there is a header.
			holder.itemView.setOnLongClickListener(new LongClickListener(position));

			holder.itemView.setOnTouchListener(new DragTouchListener(position,holder));

			holder.itemView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// The click reports the list index and item captured at bind time.
					onItemClickListener.onItemClick(realPosition, item);
				}
			});
		}
	}

	private boolean isTrailingPosition(int position)
	{
		return position == items.size();
	}

	private void setDragAndLongPress(boolean enabled) {
		dragEnabled = enabled;
		longPressDragEnabled = enabled;
	}

	@Override
	public void onAttachedToRecyclerView(RecyclerView recyclerView)
	{
		super.onAttachedToRecyclerView(recyclerView);

		RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
		if (layoutManager instanceof GridLayoutManager)
		{
			final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
			// The lookup is installed only if the GridLayoutManager is already set when the
			// adapter is attached.
			gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup()
			{
				@Override
				public int getSpanSize(int position) {
					// 头部占满一整行
					return DraggableAdapter.this.getItemViewType(position) == TYPE_HEADER ? gridLayoutManager.getSpanCount() : 1;
				}
			});
		}
	}

	@Override
	public void onViewAttachedToWindow(RecyclerView.ViewHolder holder)
	{
		super.onViewAttachedToWindow(holder);

		// The header check uses the holder's layout position. Only staggered-grid parameters get
		// full span here; plain grids use the span lookup instead.
		int position = holder.getLayoutPosition();

		ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
		if (lp != null && lp instanceof StaggeredGridLayoutManager.LayoutParams
				&& getItemViewType(position) == TYPE_HEADER)
		{
			StaggeredGridLayoutManager.LayoutParams slp = (StaggeredGridLayoutManager.LayoutParams) lp;
			slp.setFullSpan(true);
		}
	}

	public int getRealPosition(RecyclerView.ViewHolder holder)
	{
		int position = holder.getLayoutPosition();
		return headerView != null ? position - 1 : position;
	}

	@Override
	public int getItemCount()
	{
		// The count includes one extra slot for the header, and items must be non-null.
		return headerView == null ? items.size() : items.size() + 1;
	}

	@Override
	public void onItemDismiss(int position)
	{
	}

	/**
	 * By default every move is accepted without reordering anything; subclasses override this to
	 * move items.
	 */
	@Override
	public boolean onItemMove(int fromPosition, int toPosition)
	{
		return true;
	}

	public boolean isDragging()
	{
		return dragging;
	}

	public void setDragging(boolean dragging)
	{
		this.dragging = dragging;
	}

	public boolean isDragEnabled()
	{
		return dragEnabled;
	}

	public void setDragEnabled(boolean dragEnabled)
	{
		this.dragEnabled = dragEnabled;
	}

	public boolean isLongPressDragEnabled() {
		return longPressDragEnabled;
	}

	public void setLongPressDragEnabled(boolean longPressDragEnabled) {
		this.longPressDragEnabled = longPressDragEnabled;
	}

	public void setHeaderVisibility(int visibility)
	{
		if (headerView != null)
		{
			headerView.setVisibility(visibility);
		}
	}

	public void setSwipeEnabled(boolean enabled)
	{
		this.swipeEnabled = enabled;
	}

	public void setDragHolder(RecyclerView.ViewHolder dragHolder){
		this.dragHolder = dragHolder;
	}

	public abstract RecyclerView.ViewHolder createItemHolder(
			ViewGroup parent, int viewType);

	public abstract void bindItem(RecyclerView.ViewHolder holder, int position, T item);

	public boolean isSwipeEnabled() {
		return swipeEnabled;
	}

	public RecyclerView.ViewHolder getDragHolder() {
		return dragHolder;
	}
	public T getSelectedItem() {
		return selectedItem;
	}

	public int getCurrentPosition() {
		return currentPosition;
	}

	public void setSelectedItem(T selectedItem) {
		this.selectedItem = selectedItem;
	}

	public interface OnItemClickListener<T>
	{
		void onItemClick(int position, T object);
		void onItemLongClick(int position);
	}

	public class HeaderHolder extends RecyclerView.ViewHolder implements
			ItemStateListener
	{
		public HeaderHolder(View itemView)
		{
			super(itemView);
		}

		@Override
		public void onItemSelected()
		{
		}

		@Override
		public void onItemClear()
		{
		}

	}

	private class DragTouchListener implements View.OnTouchListener{
		private int position;
		private RecyclerView.ViewHolder holder;
		public DragTouchListener(int position,RecyclerView.ViewHolder holder) {
			this.position = position;
			this.holder = holder;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Only MOVE events are examined, and false is always returned, so long-press and click
			// detection keep receiving the events.
			if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_MOVE) {
				if(isDragging()) {
					selectedItem = null;
					// For example, adapter position 3 with a header maps to list index 2.
					currentPosition = headerView != null ? position - 1 : position;
					selectedItem = items.get(currentPosition);
					// This cast requires the list's items to be AppInfo, otherwise a
					// ClassCastException is thrown while dragging.
					Logger.log("OnlineAppTabCell", "onTouch currentPosition = " + currentPosition + ((AppInfo)selectedItem).name);
					dragStartListener.startDrag(holder);
				}else {
					selectedItem = null;
				}
			}
			return false;
		}
	}

	private class LongClickListener implements View.OnLongClickListener {
		private int position;
		public LongClickListener(int position) {
			this.position = position;
		}
		@Override
		public boolean onLongClick(View v) {
			// A long-press while already dragging does nothing.
			if (!isDragging())
			{
				// This re-enables both drag flags, undoing any earlier clear by a header touch.
				setDragAndLongPress(true);
				setDragging(true);
				// The listener receives the raw adapter position, which includes the header slot,
				// whereas onItemClick gets the list index.
				onItemClickListener.onItemLongClick(position);
				selectedItem = null;
				currentPosition = headerView != null ? position - 1 : position;
				selectedItem = items.get(currentPosition);
				Logger.log("OnlineAppTabCell", "onLongClick currentPosition = " + currentPosition + ((AppInfo)selectedItem).name);
				// Every holder is rebound so subclasses can redraw items for drag mode.
				notifyDataSetChanged();
				if (headerView != null)
				{
					headerView.setVisibility(View.VISIBLE);
				}
			}
			return false;
		}
	}
}

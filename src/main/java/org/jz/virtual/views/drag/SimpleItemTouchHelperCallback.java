package org.jz.virtual.views.drag;

import android.graphics.Canvas;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

import org.jz.virtual.utils.Logger;

/**
 * Connects ItemTouchHelper gestures to a DraggableAdapter. Long-press dragging follows the
 * adapter's dragEnabled flag, and swiping follows its longPressDragEnabled flag. Grids may drag in
 * four directions with no swipe; other layouts drag vertically and swipe start or end. Moves
 * between holders of the same view type go to onItemMove, and swipes go to onItemDismiss. On every
 * child draw, if the adapter has a header, the dragged item's height is compared with the header's
 * to tell dropListener whether it is over the drop target. Holders implementing ItemStateListener
 * are told when they are picked up and released.
 */
public class SimpleItemTouchHelperCallback extends ItemTouchHelper.Callback
{
	public static final float		DEFAULT_ALPHA	= 1.0f;
	private final DraggableAdapter	adapter;

	private DropTargetListener dropListener;
	private final String tag = "SimpleItemTouchHelperCallback";

	public SimpleItemTouchHelperCallback(DraggableAdapter adapter)
	{
		this.adapter = adapter;
	}

	@Override
	public boolean isLongPressDragEnabled()
	{
		Logger.log(tag,"isLongPressDragEnabled = ");
		// Long-press dragging is allowed while dragEnabled is set. Header touches clear that flag
		// and item long-presses set it.
		return adapter.isDragEnabled();
	}

	@Override
	public boolean isItemViewSwipeEnabled()
	{
		// Swiping is tied to the adapter's longPressDragEnabled flag, not to its swipeEnabled
		// flag.
		return adapter.isLongPressDragEnabled();
	}

	@Override
	public int getMovementFlags(RecyclerView recyclerView,
			RecyclerView.ViewHolder viewHolder)
	{
		if (recyclerView.getLayoutManager() instanceof GridLayoutManager)
		{
			final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT; // 上、下、左、右
			// A swipe flag of 0 disables swiping in grids even when swiping is otherwise enabled.
			return makeMovementFlags(dragFlags, 0);
		}
		else
		{
			final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN; // 上、下
			final int swipeFlags = ItemTouchHelper.START | ItemTouchHelper.END; // 起始、结束方向
			return makeMovementFlags(dragFlags, swipeFlags);
		}
	}

	@Override
	public boolean onMove(RecyclerView recyclerView,
			RecyclerView.ViewHolder srcHolder, RecyclerView.ViewHolder targetHolder)
	{
		((org.jz.virtual.adapter.MainAppAdapter.ItemHolder) srcHolder).iconView.getY();
		// Holders with different getItemViewType() values reject the move, and nothing is forwarded to the
		// adapter.
		if (srcHolder.getItemViewType() != targetHolder.getItemViewType())
		{
			return false;
		}
		// Raw adapter positions, including any header slot, are forwarded. The adapter's return
		// value is ignored and the move is always reported as accepted.
		adapter.onItemMove(srcHolder.getAdapterPosition(), targetHolder.getAdapterPosition());
		return true;
	}

	@Override
	public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction)
	{
		// The swiped holder's raw adapter position is passed on unchanged.
		adapter.onItemDismiss(viewHolder.getAdapterPosition());
	}

	@Override
	public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
		// The drop state is recomputed on every draw frame, for swipes as well as drags.
		updateDropState(viewHolder,adapter.getHeaderView());
		if(actionState == ItemTouchHelper.ACTION_STATE_SWIPE){
			// The item fades with distance. For example, dX -50 on a 200px-wide item gives alpha
			// 0.75, and at dX equal to the width alpha reaches 0.
			final float alpha = DEFAULT_ALPHA - Math.abs(dX) / viewHolder.itemView.getWidth();
			viewHolder.itemView.setAlpha(alpha);
			viewHolder.itemView.setTranslationX(dX);
		}else{
			// Drags use ItemTouchHelper's default drawing, which translates the item by dX and dY.
			super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
		}
	}

	private void updateDropState(RecyclerView.ViewHolder viewHolder, View headerView) {
		// Without a header there is no drop target, so no notification is sent.
		if (headerView == null) {
			return;
		}
		boolean isOver = isOverTarget(viewHolder,headerView);
		// 通知是否处于停靠状态
		if(dropListener != null){
			dropListener.onDropTargetChanged(isOver,viewHolder);
		}
	}

	private boolean isOverTarget(RecyclerView.ViewHolder viewHolder, View headerView) {
		int[] location = new int[2];
		headerView.getLocationInWindow(location);
		int[] itemLocation = new int[2];
		viewHolder.itemView.getLocationInWindow(itemLocation);
		// The item is over the target when its window Y, raised by a tenth of its height, reaches
		// the header's window Y. A 100px item at y=40 gives 30, which is over a header at 35.
		return (itemLocation[1]-viewHolder.itemView.getHeight()/10 <= location[1]);
	}

	@Override
	public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState)
	{
		Logger.log(tag,"onSelectedChanged actionState = "+actionState);
		if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) // 非空闲状态
		{
			if (viewHolder instanceof ItemStateListener)
			{
				ItemStateListener itemViewHolder = (ItemStateListener) viewHolder;
				itemViewHolder.onItemSelected();
			}
		}
		super.onSelectedChanged(viewHolder, actionState);
	}

	@Override
	public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder)
	{
		super.clearView(recyclerView, viewHolder);
		// The full alpha is restored because a swipe may have faded the item.
		viewHolder.itemView.setAlpha(DEFAULT_ALPHA);
		if (viewHolder instanceof ItemStateListener)
		{
			ItemStateListener itemViewHolder = (ItemStateListener) viewHolder;
			itemViewHolder.onItemClear();
		}
	}

	/**
	 * Passing null stops drop-target notifications.
	 */
	public void setDropListener(DropTargetListener dropListener){
		this.dropListener = dropListener;
	}
}

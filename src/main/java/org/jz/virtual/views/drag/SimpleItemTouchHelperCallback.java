package org.jz.virtual.views.drag;

import android.graphics.Canvas;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import org.elrerel.virtual.R;
import org.jz.virtual.utils.Logger;

/**
 * Passes drag gestures to DraggableAdapter and tells a DropTargetListener whether the dragged item
 * is over the header.
 */
public class SimpleItemTouchHelperCallback extends android.support.v7.widget.a.a.a_2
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
	public boolean b()
	{
		Logger.log(tag,"isLongPressDragEnabled = ");
		// Both switches are read from the adapter on each call, so header touches and long clicks
		// toggle them at runtime.
		return adapter.isDragEnabled();
	}

	@Override
	public boolean c()
	{
		return adapter.isLongPressDragEnabled();
	}

	@Override
	public int a(RecyclerView recyclerView,
			RecyclerView.v viewHolder)
	{
		if (recyclerView.getLayoutManager() instanceof GridLayoutManager)
		{
			final int dragFlags = 15; // 上、下、左、右
			return b(dragFlags, 0);
		}
		else
		{
			final int dragFlags = 3; // 上、下
			final int swipeFlags = 48; // 起始、结束方向
			return b(dragFlags, swipeFlags);
		}
	}

	@Override
	public boolean b(RecyclerView recyclerView,
			RecyclerView.v srcHolder, RecyclerView.v targetHolder)
	{
		((org.jz.virtual.adapter.AppAdapter.ItemHolder) srcHolder).iconView.getY();
		// Holders with different i() values reject the move, and nothing is forwarded to the
		// adapter.
		if (srcHolder.i() != targetHolder.i())
		{
			return false;
		}
		adapter.onItemMove(srcHolder.f(), targetHolder.f());
		return true;
	}

	@Override
	public void a(RecyclerView.v viewHolder, int direction)
	{
		adapter.onItemDismiss(viewHolder.f());
	}

	@Override
	public void a(Canvas c, RecyclerView recyclerView, RecyclerView.v viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
		// Drop state is sent on every frame before the swipe check, so the listener receives
		// repeated calls with the same value.
		updateDropState(viewHolder,adapter.getHeaderView());
		if(actionState == 1){ //ItemTouchHelper.ACTION_STATE_SWIPE == 1
			// The item fades with swipe distance: a 200px-wide item swiped 50px gets alpha 1 -
			// 50/200 = 0.75.
			final float alpha = DEFAULT_ALPHA - Math.abs(dX) / viewHolder.a.getWidth();
			viewHolder.a.setAlpha(alpha);
			viewHolder.a.setTranslationX(dX);
		}else{
			super.a(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
		}
	}

	private void updateDropState(RecyclerView.v viewHolder, View headerView) {
		// Without a header there is no drop target, and the listener is never called.
		if (headerView == null) {
			return;
		}
		boolean isOver = isOverTarget(viewHolder,headerView);
		// 通知是否处于停靠状态
		if(dropListener != null){
			dropListener.onDropTargetChanged(isOver,viewHolder);
		}
	}

	private boolean isOverTarget(RecyclerView.v viewHolder, View headerView) {
		int[] location = new int[2];
		headerView.getLocationInWindow(location);
		LinearLayout headLayout = (LinearLayout)headerView.findViewById(R.id.onlineapp_head);
		// The item is over the target when its Y, raised by a tenth of its height, reaches the
		// header's window Y. A 100px item at y=40 gives 30, which is over a header at 35.
		return (viewHolder.a.getY()-viewHolder.a.getHeight()/10 <= location[1]);
	}

	@Override
	public void b(RecyclerView.v viewHolder, int actionState)
	{
		Logger.log(tag,"onSelectedChanged actionState = "+actionState);
		// When idle the holder may be null, and instanceof also guards that case.
		if (actionState != 0) // 非空闲状态
		{
			if (viewHolder instanceof ItemStateListener)
			{
				ItemStateListener itemViewHolder = (ItemStateListener) viewHolder;
				itemViewHolder.onItemSelected();
			}
		}
		super.b(viewHolder, actionState);
	}

	@Override
	public void c(RecyclerView recyclerView, RecyclerView.v viewHolder)
	{
		super.c(recyclerView, viewHolder);
		// Resets the alpha to undo the swipe fade when the gesture ends.
		viewHolder.a.setAlpha(DEFAULT_ALPHA);
		if (viewHolder instanceof ItemStateListener)
		{
			ItemStateListener itemViewHolder = (ItemStateListener) viewHolder;
			itemViewHolder.onItemClear();
		}
	}

	public void setDropListener(DropTargetListener dropListener){
		this.dropListener = dropListener;
	}
}

/*
 * A RecyclerView decoration that reserves gaps around items, sized by the theme's listDivider
 * drawable. getItemOffsets gives every item a right gap equal to the drawable's intrinsic width
 * and a bottom gap equal to its intrinsic height. When hasHeader is set, adapter position 0 gets
 * only a bottom gap, and later positions are shifted down by one before the column check. onDraw
 * draws nothing, so only spacing appears. The public drawHorizontal and drawVertical methods paint
 * the drawable below and to the right of each visible child when a caller invokes them.
 */
package org.jz.virtual.views.drag;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

public class DividerItemDecoration extends RecyclerView.ItemDecoration
{

	/**
	 * This is the theme attribute list from which the constructor reads the divider drawable at
	 * index 0.
	 */
	private static final int[]	ATTRS	= new int[] { android.R.attr.listDivider };

	private Drawable			divider;
	/**
	 * When true, adapter position 0 is treated as a full-width header.
	 */
	private boolean             hasHeader;

	public DividerItemDecoration(Context context)
	{
		final TypedArray a = context.obtainStyledAttributes(ATTRS);
		divider = a.getDrawable(0);
		a.recycle();
	}
	
	public DividerItemDecoration(Context context,boolean hasHeader){
		this(context);
		this.hasHeader = hasHeader;
	}

	@Override
	public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state)
	{
	}

	private int getSpanCount(RecyclerView parent)
	{
		// Column count
		int spanCount = -1;

		RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
		if (layoutManager instanceof GridLayoutManager)
		{
			spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
		}
		else if (layoutManager instanceof StaggeredGridLayoutManager)
		{
			spanCount = ((StaggeredGridLayoutManager) layoutManager).getSpanCount();
		}

		return spanCount;
	}

	public void drawHorizontal(Canvas c, RecyclerView parent)
	{
		final int childCount = parent.getChildCount();
		for (int i = 0; i < childCount; i++)
		{
			final View child = parent.getChildAt(i);
			final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
			final int left = child.getLeft() - params.leftMargin;
			// The strip is extended right by the divider's width so it also covers the corner
			// where a vertical divider meets it.
			final int right = child.getRight() + params.rightMargin + divider.getIntrinsicWidth();
			final int top = child.getBottom() + params.bottomMargin;
			final int bottom = top + divider.getIntrinsicHeight();
			divider.setBounds(left, top, right, bottom);
			divider.draw(c);
		}
	}

	public void drawVertical(Canvas c, RecyclerView parent)
	{
		final int childCount = parent.getChildCount();
		for (int i = 0; i < childCount; i++)
		{
			final View child = parent.getChildAt(i);

			final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
			final int top = child.getTop() - params.topMargin;
			final int bottom = child.getBottom() + params.bottomMargin;
			// The vertical strip starts just past the child's right margin and is one divider
			// wide.
			final int left = child.getRight() + params.rightMargin;
			final int right = left + divider.getIntrinsicWidth();

			divider.setBounds(left, top, right, bottom);
			divider.draw(c);
		}
	}

	private boolean isLastColumn(RecyclerView parent, int pos, int spanCount,
			int childCount)
	{
		RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();

		if (layoutManager instanceof GridLayoutManager)
		{
			// For example, with spanCount 4, positions 3, 7 and 11 satisfy (pos + 1) % 4 == 0 and
			// end their row.
			if ((pos + 1) % spanCount == 0)// 最后一列
			{
				return true;
			}
		}
		else if (layoutManager instanceof StaggeredGridLayoutManager)
		{
			int orientation = ((StaggeredGridLayoutManager) layoutManager).getOrientation();

			if (orientation == StaggeredGridLayoutManager.VERTICAL)
			{
				if ((pos + 1) % spanCount == 0)// 最后一列
				{
					return true;
				}
			}
			else
			{
				// The count is rounded down to a whole number of spans. For example, 10 items with
				// spanCount 3 give 9, so only position 9 counts as being in the last row.
				childCount = childCount - childCount % spanCount;
				if (pos >= childCount)// 最后一行
					return true;
			}
		}
		return false;
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
			RecyclerView.State state)
	{
		int pos = parent.getChildAdapterPosition(view);
		int spanCount = getSpanCount(parent);
		// The RecyclerView must already have an adapter here, because its item count is read
		// directly.
		int childCount = parent.getAdapter().getItemCount();
		
		if(hasHeader){
			if(pos == 0){
				outRect.set(0, 0, 0, divider.getIntrinsicHeight());
				return;
			}else{
				// With a header, adapter position 5 becomes item index 4, so the column arithmetic
				// ignores the header.
				pos = pos - 1;
			}
		}
		
			// Both branches set the same offsets, so every non-header item gets a right and bottom
			// gap of the divider's intrinsic size.
			if (isLastColumn(parent, pos, spanCount, childCount))
			{
				outRect.set(0, 0, divider.getIntrinsicWidth(), divider.getIntrinsicHeight());
			}
			else
			{
				outRect.set(0, 0, divider.getIntrinsicWidth(), divider.getIntrinsicHeight());
			}

	}

}

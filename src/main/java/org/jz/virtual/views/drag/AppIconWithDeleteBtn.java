/*
 * An app icon with a delete button overlaid, built from the online_app_page_grid_item_icon layout.
 * Callers set the icon from a Bitmap or from a URL loaded through ImageLoader2. They can also give
 * the delete button a click listener and a tag, show or hide it, and change the icon's alpha.
 */
package org.jz.virtual.views.drag;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import org.elrerel.virtual.R;
import org.jz.virtual.utils.ImageLoader2;

public class AppIconWithDeleteBtn extends RelativeLayout
{

	private View			container;
	private ImageView		iconImage;
	private ImageView		deleteButton;

	public AppIconWithDeleteBtn(Context context)
	{
		super(context);
		init(context);
	}

	public AppIconWithDeleteBtn(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init(context);
	}

	public AppIconWithDeleteBtn(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}

	private void init(Context context)
	{
		// Inflating with this as the root attaches the layout's children directly to this view, so
		// container refers to this view itself.
		container = LayoutInflater.from(context).inflate(R.layout.online_app_page_grid_item_icon, this);
		iconImage = container.findViewById(R.id.online_app_gridview_item_icon);
		deleteButton = container.findViewById(R.id.online_app_gridview_item_delete);
	}

	public void setIconImageBitmap(Bitmap bitmap)
	{
		iconImage.setImageBitmap(bitmap);
	}

	public void setIconByUrl(String url)
	{
		ImageLoader2.getInstance(getContext()).displayImage(url, iconImage);
	}

	public void setDeleteBtnListener(OnClickListener listener)
	{
		deleteButton.setOnClickListener(listener);
	}

	/**
	 * The tag is stored on the delete button, so the click listener can read it back from the View
	 * it receives.
	 */
	public void setDelteIconTag(Object tag)
	{
		deleteButton.setTag(tag);
	}
	public void showDeleteButton()
	{
		deleteButton.setVisibility(View.VISIBLE);
	}

	public void hideDeleteButton()
	{
		// GONE removes the button from layout as well as hiding it.
		deleteButton.setVisibility(View.GONE);
	}

	/**
	 * ImageView.setAlpha(int) takes a value from 0 (transparent) to 255 (opaque).
	 */
	public void setImageAlaph(int alpha){
		iconImage.setAlpha(alpha);
	}
}

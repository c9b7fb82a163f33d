/*
 * Shows a loading message in a PopupWindow built from the loading_view layout. The window spans
 * the full screen width, is 150dp tall, and is anchored to the bottom of the hosting Activity's
 * window. Callers call showMessage to set the text and show the window, and dismiss to hide it.
 */
package org.jz.virtual.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.elrerel.virtual.R;
import org.jz.virtual.utils.DeviceUtil;

public class LoadingPopup {
	private Context context;
	private TextView messageView;
	
	private PopupWindow popupWindow;
	
	private LayoutInflater inflater;
	private View contentView;
	
	public LoadingPopup(Context context) {
		this.context = context;
		
		inflater = LayoutInflater.from(this.context);
		contentView = inflater.inflate(R.layout.loading_view, null);
		
		messageView = contentView.findViewById(R.id.message);
		popupWindow = new PopupWindow(contentView, DeviceUtil.getScreenWidth(), DeviceUtil.dpToPx(150), true);
	    // A background drawable is set so that, together with outside-touchable and focusable,
	    // touches outside the popup dismiss it.
	    popupWindow.setBackgroundDrawable(new BitmapDrawable());
	    popupWindow.setOutsideTouchable(true);
	    popupWindow.setFocusable(true);
	}

	public void showMessage(String message) {
		messageView.setText(message);
		// The constructor's Context must be an Activity; otherwise this cast throws
		// ClassCastException.
		popupWindow.showAtLocation(((Activity)context).getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
	}

	public void dismiss() {
		popupWindow.dismiss();
	}

	public PopupWindow getPopupWindow() {
		return popupWindow;
	}
	
}

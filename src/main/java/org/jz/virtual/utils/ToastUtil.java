/*
 * Static helpers for showing toasts through reused Toast instances, looking up resource strings,
 * checking external storage, parsing colours with a -1 fallback and copying files. showToastOnce
 * and showToast keep separate Toast objects and separate state.
 */
package org.jz.virtual.utils;

import android.content.Context;
import android.graphics.Color;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.elrerel.virtual.SpaceApp;

public class ToastUtil {

	public static final int INVALID_COLOR = -1;

	private static Toast toast;

	public static void showToastOnce(Context context, String message) {
		if (toast == null) {
			toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
		} else {
			toast.setText(message);
		}
		toast.show();
	}

	private static Toast mToast = null;
	private static String mLastMessage;
	private static long mLastShowTime = 0;
	private static long now = 0;

	/**
	 * A new message replaces mToast's text and shows it. A repeat of the last message is shown
	 * again only when more than 1 ms has passed since the previous call. The first call does not
	 * record mLastMessage, so the second call takes the setText branch even with identical text.
	 */
	public static void showToast(Context context, String message) {
		if (mToast == null) {
			mToast = Toast.makeText(context, message, Toast.LENGTH_LONG);
			mToast.show();
			now = System.currentTimeMillis();
		} else {
			now = System.currentTimeMillis();
			if (message.equals(mLastMessage)) {
				long gap = now - mLastShowTime;
				if (gap > 1) {
					mToast.show();
				}
			} else {
				mLastMessage = message;
				mToast.setText(message);
				mToast.show();
			}
		}
		mLastShowTime = now;
	}

	public static String getString(int res) {
		return SpaceApp.getInstance().getResources()
				.getString(res);
	}

	public static boolean isSdCardMounted() {
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		}
		return false;
	}

	public static int parseColor(String color) {
		int parsedColor = INVALID_COLOR;
		if (!TextUtils.isEmpty(color)) {
			try {
				parsedColor = Color.parseColor(color);
			} catch (Exception e) {
				parsedColor = INVALID_COLOR;
			}
		}
		return parsedColor;
	}

	/**
	 * Copies source to dest in 1444-byte chunks, truncating any existing dest. A missing source
	 * does nothing. Any error is printed and swallowed, which can leave dest partly written.
	 */
	public static void copyFile(String source, String dest) {
		try {
			File file = new File(source);
			int byteSum = 0;
			int byteRead = 0;
			if (file.exists()) {
				try (InputStream is = new FileInputStream(source);
						FileOutputStream fs = new FileOutputStream(dest)) {
					byte[] buffer = new byte[1444];
					while ((byteRead = is.read(buffer)) != -1) {
						byteSum += byteRead;
						System.out.println(byteSum);
						fs.write(buffer, 0, byteRead);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();

		}
	}

}

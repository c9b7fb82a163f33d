/*
 * Static helpers that create and dismiss the app's dialogs, keeping dialogs in static fields so a
 * later call can dismiss them.
 */
package org.jz.virtual.dialog;

import android.content.Context;

import org.elrerel.virtual.R;

/**
 * 弹出对话框辅助工具
 */
public class DialogHelper
{
	private static SingleChoiceDialog choiceDialog;
	private static MessageDialog messageDialog;

	/**
	 * 取消单选对话框显示
	 */
	public static void dismissChoiceDialog()
	{
		if (null != choiceDialog && choiceDialog.isShowing())
		{
			choiceDialog.dismiss();
		}
	}

	/**
	 * 取消提示对话框显示
	 */
	public static void dismissMessageDialog()
	{
		if (null != messageDialog && messageDialog.isShowing())
		{
			messageDialog.dismiss();
		}
	}

	/**
	 * Returns a new cancelable dialog with its message set but not built or shown, so the caller
	 * must call build() and show(). Each call makes a fresh dialog.
	 */
	public static ProgressDialog showProgress(Context context, String message)
	{
		ProgressDialog dialog = createProgressDialog(context);
		dialog.setCancelable(true);
		dialog.setMessage(message);
		return dialog;
	}

	private static ProgressDialog createProgressDialog(Context context)
	{
		return new ProgressDialog(context);
	}

	private static MessageDialog upgradeDialog;

    /**
     * 弹出升级对话框
     * @param context
     * @param listener
     * 			升级监听
     * @param upgradeMessage
     * 			对话框提示框内容
     * */
	public static void showUpgradeDialog(Context context, DialogClickListener listener, String upgradeMessage) {
		// Closes any upgrade dialog still showing before the field is replaced, so only one stays
		// on screen.
		dismissUpgradeDialog();
		upgradeDialog = new MessageDialog(context);
		upgradeDialog.setTitle(R.string.upgrade_install_title);
		upgradeDialog.alignMessageLeft();
		upgradeDialog.setMessageText(upgradeMessage);
		// A null listener means cancel only dismisses, because MessageDialog checks for null
		// before calling it.
		upgradeDialog.setNegativeButton(R.string.dialog_cancel, null);
		upgradeDialog.setPositiveButton(R.string.upgrade_start_upgrade, listener);
		upgradeDialog.build().show();
	}
	/**
	 * 取消升级对话框显示
	 */
	public static void dismissUpgradeDialog()
	{
		if (null != upgradeDialog && upgradeDialog.isShowing())
		{
			upgradeDialog.dismiss();
		}
	}
}

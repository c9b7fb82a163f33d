/*
 * One entry in a share dialog. Resolved system targets carry a package name, activity name and
 * sort index; built-in entries carry an action type and, for the four platforms, a ShareAppName.
 */
package org.jz.virtual.share;

import android.graphics.drawable.Drawable;

public class ShareItem {
	private String packageName; // 一个分享平台，对应的是一个应用程序
	private String activityName; // 一个平台中有各种的activity，使用不同activityName区别
	private Drawable icon;
	private String label; // 标签，比如复制链接，更多对话框的一些东西
	/**
	 * Position of the first keyword from share_item_sort found in the activity name. It is the
	 * keyword count when none matches and -1 when the keyword array is empty.
	 */
	private int sortIndex;
	/**
	 * Read by ShareDialogHelper's grid listener to choose copy, more or share. Items resolved from
	 * the system leave it null.
	 */
	private AcitonType actionType;

	/**
	 * Set only on the four built-in platform entries. ShareManager.selectPlatformHandler maps it
	 * to a handler.
	 */
	private ShareManager.ShareAppName shareAppName;

	public String getActivityName() {
		return activityName;
	}

	public int getSortIndex() {
		return sortIndex;
	}

	public void setSortIndex(int sortIndex) {
		this.sortIndex = sortIndex;
	}

	public void setActivityName(String activityName) {
		this.activityName = activityName;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	// 图标用来在dialog上显示
	public Drawable getIcon() {
		return icon;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	// 在这个类的使用中，只会设置复制到剪切板，分享到的第三方和更多（跳出一个对话框的情况）
	public AcitonType getActionType() {
		return actionType;
	}

	public void setActionType(AcitonType actionType) {
		this.actionType = actionType;
	}

	public ShareManager.ShareAppName getShareAppName() {
		return shareAppName;
	}

	public void setShareAppName(ShareManager.ShareAppName shareAppName) {
		this.shareAppName = shareAppName;
	}
}

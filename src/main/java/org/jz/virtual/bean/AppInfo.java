package org.jz.virtual.bean;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so adding, removing or retyping a field makes earlier
 * serialized copies unreadable. Defaults: mDeleteble, isOnline and wifiable start at 1, and
 * shortcut starts at -1.
 */
public class AppInfo implements Serializable
{
	/** 编号*/
	public int id;
	/** 名字*/
	public String name;
	/** 包名*/
	public String packageName;
	/** 应用url地址*/
	public String url;
	/** 图标*/
	public AppBitmap icon;
	/** 是否为快速开启*/
	public boolean fastOpen = false;
	/** 是否是刚刚安装，并未打开过*/
	public boolean isFirstOpen = true;
	//图标的地址
	public String mIconUrl;
	//下载路径
	public String downloadPath;
	//下载地址
	public String downloadUrl;
	/**
	 * 可否卸载：0不可卸载；1可卸载
	 */
	public int mDeleteble = 1;
	//是否为线上版本
	public int isOnline = 1;
	//是否支持wifi下载;0不支持，1支持
	public int wifiable = 1;
	//是否添加快捷方式
	public int shortcut = -1;
	//显示优先级
	public int mDisplayPriority;
	//唤醒级别
	public int wakeUp;
	//安装包路径
	public String path;
	/** 打开类型 */
	public int openType;
	/** 更新周期key值前缀  */
	public String keyUpdateCycle = "key_update_cycle_";
	public int intervalKey;
	//克隆的数量
	public int cloneCount;
}

/*
 * Adds a display type to the ad data, with constants for an image banner (0) and a web-page banner
 * (1).
 */
package org.jz.virtual.bean;

import java.io.Serializable;

/**
 * banner广告实体
 */
public class BannerADBean extends ADBean implements Serializable
{
	/**
	 * 类型：0:图片;1:网页
	 */
	public static final int TYPE_IMAGE = 0;
	public static final int TYPE_WEB = 1;
	private int type;

	public int getType()
	{
		return type;
	}

	public void setType(int type)
	{
		this.type = type;
	}
	
}

/*
 * Serializable record of one statistics event. It holds a category, an action and a label string,
 * a long timestamp and four spare strings, extra1 to extra4, each with a plain getter and setter.
 * No value is checked or defaulted, so unset strings read back as null and an unset timestamp as
 * 0.
 */
package org.jz.virtual.bean;

import java.io.Serializable;

/**
 * 数据统计实体
 */
public class StatisticsBean implements Serializable
{
	private String category;
	private String action;
	private String label;
	/**
	 * Stored exactly as given; the caller of setTimestamp decides its unit, and this class never
	 * reads the clock.
	 */
	private long timestamp;
	public String getCategory()
	{
		return category;
	}
	public void setCategory(String category)
	{
		this.category = category;
	}
	public String getAction()
	{
		return action;
	}
	public void setAction(String action)
	{
		this.action = action;
	}
	public String getLabel()
	{
		return label;
	}
	public void setLabel(String label)
	{
		this.label = label;
	}
	public long getTimestamp()
	{
		return timestamp;
	}
	public void setTimestamp(long timestamp)
	{
		this.timestamp = timestamp;
	}
	/** 备用字段 */
	private String extra1;
	/** 备用字段 */
	private String extra2;
	/** 备用字段 */
	private String extra3;
	/** 备用字段 */
	private String extra4;
	public String getExtra1()
	{
		return extra1;
	}
	public void setExtra1(String extra1)
	{
		this.extra1 = extra1;
	}
	public String getExtra2()
	{
		return extra2;
	}
	public void setExtra2(String extra2)
	{
		this.extra2 = extra2;
	}
	public String getExtra3()
	{
		return extra3;
	}
	public void setExtra3(String extra3)
	{
		this.extra3 = extra3;
	}
	public String getExtra4()
	{
		return extra4;
	}
	public void setExtra4(String extra4)
	{
		this.extra4 = extra4;
	}
	
	
}

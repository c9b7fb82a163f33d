/*
 * Serializable holder for one update package: display name, integer version code, changelog text,
 * download URL, MD5 string, local file path and package name. Every field is private, with a plain
 * getter and setter and no checks, so unset strings read back as null and an unset version code as
 * 0.
 */
package org.jz.virtual.bean;

import java.io.Serializable;

public class AppUpItem implements Serializable
{
	private String name;
	/**
	 * A plain int that defaults to 0; this class never compares versions itself.
	 */
	private int versionCode;
	private String changelog;
	private String downloadUrl;
	private String md5;
	private String filePath;
	private String packageName;
	public String getName()
	{
		return name;
	}
	public void setName(String name)
	{
		this.name=name;
	}
	public int getVersionCode()
	{
		return versionCode;
	}
	public void setVersionCode(int versionCode)
	{
		this.versionCode = versionCode;
	}
	public String getChangelog()
	{
		return changelog;
	}
	public void setChangelog(String changelog)
	{
		this.changelog = changelog;
	}
	public String getDownloadUrl()
	{
		return downloadUrl;
	}
	public void setDownloadUrl(String downloadUrl)
	{
		this.downloadUrl = downloadUrl;
	}
	public String getMd5()
	{
		return md5;
	}
	public void setMd5(String md5)
	{
		this.md5 = md5;
	}
	public String getFilePath()
	{
		return filePath;
	}
	public void setFilePath(String filePath)
	{
		this.filePath = filePath;
	}
	
	public void setPackageName(String packageName)
	{
		this.packageName = packageName;
	}
	public String getPackageName()
	{
		return packageName;
	}
	
	
}

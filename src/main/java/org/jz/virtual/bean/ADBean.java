/*
 * Ad record from the server, Serializable so that a list of them can be kept by FileObjectCache,
 * where SplashAd reads it back. Only image and url have getters in this class; the other fields
 * are only set.
 */
package org.jz.virtual.bean;

import java.io.Serializable;

/**
 * 广告实体
 */
public class ADBean implements Serializable {
    private String name;
    private String image;
    private String url;
    private String statisticsUrl;
    private String md5;

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setStatisticsUrl(String statisticsUrl) {
        this.statisticsUrl = statisticsUrl;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }
}

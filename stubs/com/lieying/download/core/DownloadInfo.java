/* Stand-in for the download manager library's DownloadInfo (not served by any registry): one task's state. */
package com.lieying.download.core;

public class DownloadInfo {
    private final long downId;
    private final String url;
    private final String title;
    private final String localPath;
    private volatile int status = 1;

    public DownloadInfo(long downId, String url, String title, String localPath) {
        this.downId = downId;
        this.url = url;
        this.title = title;
        this.localPath = localPath;
    }

    public long getDownId() {
        return downId;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public String getLocalPath() {
        return localPath;
    }

    /** 1 pending, 2 running, 8 done, 16 failed. */
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}

/* Stand-in for the download manager library's DownloadRequest (not served by any registry): url, title, target path. */
package com.lieying.download.manager;

import com.lieying.download.core.DownloadInfo;

import java.util.HashMap;
import java.util.Map;

public class DownloadRequest {
    public interface ResultCallback {
        void onResult(boolean isLocal, DownloadInfo info);
    }

    final String url;
    final String title;
    final String path;
    ResultCallback callback;
    boolean allowByMobileNet = true;
    final Map<String, String> extras = new HashMap<>();

    public DownloadRequest(String url, String title, String path) {
        this.url = url;
        this.title = title;
        this.path = path;
    }

    public void setRequestCallback(ResultCallback callback) {
        this.callback = callback;
    }

    public void setAllowByMobileNet(boolean allow) {
        allowByMobileNet = allow;
    }

    public void putExtra(String key, String value) {
        extras.put(key, value);
    }
}

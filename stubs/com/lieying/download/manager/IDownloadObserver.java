/* Stand-in for the download manager library's observer (not served by any registry); called on the main thread. */
package com.lieying.download.manager;

import com.lieying.download.core.DownloadInfo;

import java.util.List;

public interface IDownloadObserver {
    void onStatusChange(List<DownloadInfo> infos);

    void onProgressChange(List<DownloadInfo> infos);

    void onDelete(List<DownloadInfo> infos);
}

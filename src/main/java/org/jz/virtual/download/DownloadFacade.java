/*
 * Keeps one DownloadFacade whose construction registers an observer with DownloadMgr, so download
 * status changes reach it from the moment the class is initialized. On each status change the
 * observer picks out the finished items and hands the first to onItemCompleted. It then asks
 * SystemInfo to scan each finished file into the media store. While SpaceApp reports it is in the
 * foreground, it also shows one toast per finished item. Image paths, as judged by ImageUtils,
 * show their raw path in the toast; other files show their title and a path relabelled by
 * Util.replaceStoragePath.
 */
package org.jz.virtual.download;

import android.app.Activity;
import android.content.res.Resources;
import android.widget.Toast;

import com.lieying.download.core.DownloadInfo;
import com.lieying.download.manager.DownloadMgr;
import com.lieying.download.manager.IDownloadObserver;
import com.lody.virtual.R;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.elrerel.virtual.SpaceApp;
import org.jz.virtual.utils.ImageUtils;
import org.jz.virtual.utils.Logger;
import org.jz.virtual.utils.system.SystemInfo;

public class DownloadFacade {
	private static final String LOG_TAG = "DownloadFacade";
	private Activity activity;
	private DownloadInfo currentDownload;

	/**
	 * Created eagerly at class initialization, and the constructor registers the observer, so
	 * registration happens once per class load.
	 */
	private static DownloadFacade instance = new DownloadFacade();

	/**
	 * Field initializers run before the constructor body, so this observer already exists when the
	 * constructor registers it.
	 */
	private IDownloadObserver observer = new IDownloadObserver() {

		@Override
		public void onDelete(List<DownloadInfo> list) {

		}

		@Override
		public void onStatusChange(List<DownloadInfo> list) {
			if (isBusy() || isFailed()) {
				return;
			}
			List<DownloadInfo> finished = filterCompleted(list);
			if (finished.size() > 0) {
				// Only the first finished item is passed on: for statuses 8, 2, 8 the filtered
				// list has two entries, and only the first reaches onItemCompleted.
				onItemCompleted(finished.get(0));
			}
			for (DownloadInfo info : finished) {
				SystemInfo.scanMediaFile(info.getLocalPath());
				Logger.debug(LOG_TAG,
						"Media.scanFile:" + info.getLocalPath());
			}
			// Receives the unfiltered list; showCompletionToasts checks for status 8 again on its
			// own.
			showToastsIfForeground(list);
		}

		@Override
		public void onProgressChange(List<DownloadInfo> list) {

			if (isBusy()) {

			}
		}

		// status 8 marks a finished download
		private List<DownloadInfo> filterCompleted(List<DownloadInfo> list) {
			List<DownloadInfo> filtered = new ArrayList<DownloadInfo>();
			for (DownloadInfo info : list) {
				if (info.getStatus() == 8) {
					filtered.add(info);
				}
			}
			return filtered;
		}

		private boolean isFailed() {

			return false;
		}

		private boolean isBusy() {

			return false;
		}

		private void onItemCompleted(DownloadInfo info) {

		}
	};

	public static DownloadFacade getInstance() {
		return instance;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	private DownloadFacade() {

		DownloadMgr.getInstance().registerObserver(observer);

	}

	private void showToastsIfForeground(List<DownloadInfo> list) {
		if (SpaceApp.isRunningForeground()) {
			showCompletionToasts(list);
		}
	}

	private void showCompletionToasts(List<DownloadInfo> list) {
		for (int i = 0; i < list.size(); i++) {
			DownloadInfo info = list.get(i);
			if (8 == info.getStatus()) {
				String path = info.getLocalPath();
				String message;
				if (ImageUtils.isImage(path)) {
					message = getImageSucceedMessage(path);
				} else {
					message = getFileSucceedMessage(info);
				}
				SystemInfo.scanMediaFile(path);
				Toast.makeText(SpaceApp.getInstance(), message,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	private String getImageSucceedMessage(String path) {
		Resources res = SpaceApp.getInstance().getResources();
		return res.getString(R.string.toast_download_image_succeed,
				path);
	}

	private String getFileSucceedMessage(DownloadInfo info) {
		Resources res = SpaceApp.getInstance().getResources();
		String path = info.getLocalPath();
		path = Util.replaceStoragePath(SpaceApp.getInstance(), path);
		return res.getString(R.string.toast_download_succeed,
				info.getTitle(), path);
	}

	/**
	 * If decoding throws any exception, the stack trace is printed and the input is returned
	 * unchanged.
	 */
	private String decodeUrl(String url) {
		try {
			url = URLDecoder.decode(url, "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return url;
	}
}

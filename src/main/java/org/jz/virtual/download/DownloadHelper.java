/*
 * Checks whether a download can start, and queues download requests with DownloadMgr through one
 * shared DownloadHelper. canDownload tests network, mounted storage, a writable directory and free
 * space in that order. It toasts the first failure and returns true only when all checks pass; the
 * download methods do not call it themselves. Both download methods build the target path from
 * getDownloadDir and resolveInDir, attach the shared result callback and a mobile-network flag,
 * and add string extras. They then enqueue the request and return the path.
 */
package org.jz.virtual.download;

import android.net.ConnectivityManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.lieying.download.core.DownloadInfo;
import com.lieying.download.manager.DownloadMgr;
import com.lieying.download.manager.DownloadRequest;
import com.lody.virtual.R;

import java.io.File;
import java.io.IOException;

import org.json.JSONObject;
import org.elrerel.virtual.SpaceApp;
import org.jz.virtual.network.NetworkChecker;
import org.jz.virtual.utils.PreferenceUtils;
import org.jz.virtual.utils.system.SystemInfo;

public class DownloadHelper {
	private static DownloadHelper instance = new DownloadHelper();

	/**
	 * Attached to every request built here; each result is passed on to handleResult.
	 */
	private DownloadRequest.ResultCallback resultCallback = new DownloadRequest.ResultCallback() {

		@Override
		public void onResult(boolean isLocal, DownloadInfo info) {
			if (info.getStatus() == 16) {
			}
			handleResult(isLocal, info);
		}
	};

	private DownloadHelper() {

	}

	public static DownloadHelper getInstance() {

		return instance;
	}

	/**
	 * 下载文件之前的预处理：检查网络、存储卡、目录是否可写以及剩余空间 */
	public boolean canDownload(String path) {
		// Starts false and becomes true only in the final branch, so the first failing check
		// decides both the toast and the result. For example, with no network only the network
		// toast appears, even if storage is also missing.
		boolean result = false;

		if (!NetworkChecker.getInstance().isNetworkAvailable(SpaceApp.getInstance())) {
			Toast.makeText(SpaceApp.getInstance(), R.string.no_network,
					Toast.LENGTH_SHORT).show();
		} else if (!SystemInfo.isSdCardMounted()) {
			Toast.makeText(SpaceApp.getInstance(), R.string.no_sdcard_exit,
					Toast.LENGTH_SHORT).show();
		} else if (!isDirWritable(path)) {
			Toast.makeText(SpaceApp.getInstance(), R.string.current_dir_no_use,
					Toast.LENGTH_SHORT).show();
		} else if (!SystemInfo.hasEnoughSpace(path, 0L)) {
			int noSpaceMsgId = getNoSpaceMessageRes(path);
			Toast.makeText(SpaceApp.getInstance(), noSpaceMsgId,
					Toast.LENGTH_SHORT).show();
		} else {
			result = true;
		}
		return result;
	}

	/**
	 * A null or empty path gives false without touching the file system; otherwise the directory
	 * must both exist and be writable.
	 */
	private boolean isDirWritable(String path) {
		File dir = null;
		if (!TextUtils.isEmpty(path)) {
			dir = new File(path);
		}
		return (dir != null && dir.exists() && dir.canWrite());
	}

	private int getNoSpaceMessageRes(String path) {
		int noSpaceMsgId;
		if (path.startsWith("/storage/sdcard0")) {
			noSpaceMsgId = R.string.internal_storage_no_enough_memory_retry;
		} else if (path.startsWith("/storage/sdcard1")) {
			noSpaceMsgId = R.string.external_storage_no_enough_memory_retry;
		} else {
			noSpaceMsgId = R.string.storage_no_enough_memory_retry;
		}

		return noSpaceMsgId;
	}

	/**
	 * Joins dir and displayName and keeps the result only if its canonical form lies under dir.
	 * For dir /a/b and displayName ../x, the canonical target /a/x lacks the prefix /a/b/, so the
	 * method returns /a/b/x, built from the last name component only.
	 */
	private static String resolveInDir(String dir, String displayName) {
		String path = dir + File.separator + displayName;
		try {
			String base = new File(dir).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			// The trailing separator keeps a sibling such as /a/bc from counting as inside /a/b.
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			if (target.startsWith(prefix)) {
				return path;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Also reached when canonicalization throws IOException.
		return dir + File.separator + new File(displayName).getName();
	}

	public String download(String url, String displayName, boolean isImage) {
		String downloadPath = getDownloadDir();
		String path = "";
		if (TextUtils.isEmpty(downloadPath)) {
			path = resolveInDir(PreferenceUtils.getDefaultDownloadDir(), displayName);
		} else {
			path = resolveInDir(downloadPath, displayName);
		}

		DownloadRequest request = new DownloadRequest(url, displayName, path);
		request.setRequestCallback(resultCallback);
		request.setAllowByMobileNet(isMobileNetAllowed());
		// Extras are strings, so the flag is stored as the text true or false.
		request.putExtra("isImage", "" + isImage);
		DownloadMgr.getInstance().enqueue(request);
		return path;
	}

	/**
	 * Works like download, and also stores the path and values copied from shareInfo. optString
	 * yields an empty string for a missing key, and shareInfo must not be null.
	 */
	public String downloadWithInfo(String url, String displayName,
			boolean isImage, JSONObject shareInfo) {
		String downloadPath = getDownloadDir();
		String path = "";
		if (TextUtils.isEmpty(downloadPath)) {
			path = resolveInDir(PreferenceUtils.getDefaultDownloadDir(), displayName);
		} else {
			path = resolveInDir(downloadPath, displayName);
		}

		DownloadRequest request = new DownloadRequest(url, displayName, path);
		request.setRequestCallback(resultCallback);
		request.setAllowByMobileNet(isMobileNetAllowed());
		request.putExtra("isImage", "" + isImage);
		request.putExtra("downloadpath", path);
		request.putExtra("show_file_dialog",
				shareInfo.optString("show_file_dialog"));
		request.putExtra("packname", shareInfo.optString("packname"));
		request.putExtra("name", shareInfo.optString("name"));
		request.putExtra("downloadId", shareInfo.optString("downloadId"));
		DownloadMgr.getInstance().enqueue(request);
		return path;
	}

	/**
	 * Mobile data is allowed for every network type except wifi.
	 */
	private boolean isMobileNetAllowed() {
		int network = NetworkChecker.getInstance()
				.getNetworkType(SpaceApp.getInstance());
		return network != ConnectivityManager.TYPE_WIFI;
	}

	/**
	 * Reads the download_path preference and falls back to PreferenceUtils.getDefaultDownloadDir
	 * when it is null or empty. The empty-path branches in the download methods therefore only
	 * apply if that default is empty too.
	 */
	public String getDownloadDir() {
		String downloadPath = PreferenceUtils
				.getString("download_path");
		if (TextUtils.isEmpty(downloadPath)) {
			downloadPath = PreferenceUtils.getDefaultDownloadDir();
		}
		return downloadPath;
	}

	private void handleResult(boolean isLocal, DownloadInfo info) {
		// the message resource is picked but no toast is shown
		int textRes = R.string.dialog_download_toast;
		if (isLocal) {
			int existsTextRes = R.string.toast_task_exists;
		}
	}

}

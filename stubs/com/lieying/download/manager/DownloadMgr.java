/* Stand-in for the download manager library's DownloadMgr (not served by any registry): fetches URLs over
 * HTTP into files, at most Setting's max tasks at a time, and tells observers on the main thread. */
package com.lieying.download.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.lieying.download.core.DownloadInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadMgr {
    private static final String TAG = "DownloadMgr";
    private static final DownloadMgr instance = new DownloadMgr();

    public static class Setting {
        static int maxDownloadTask = 1;
        static long observerSpaceTime;

        public static void setMaxDownloadTask(int n) {
            maxDownloadTask = n;
        }

        public static void setObserverSpaceTime(long ms) {
            observerSpaceTime = ms;
        }
    }

    private final Map<Long, DownloadInfo> tasks = new ConcurrentHashMap<>();
    private final CopyOnWriteArrayList<IDownloadObserver> observers = new CopyOnWriteArrayList<>();
    private ExecutorService executor;
    private long nextId = 1;
    private Context context;

    public static DownloadMgr getInstance() {
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public void registerObserver(IDownloadObserver observer) {
        observers.addIfAbsent(observer);
    }

    public void unregisterObserver(IDownloadObserver observer) {
        observers.remove(observer);
    }

    /**
     * Starts the task, or, when one for that url exists and has not failed, answers onResult(true, existing)
     * and starts nothing.
     */
    public synchronized void enqueue(DownloadRequest request) {
        for (DownloadInfo info : tasks.values()) {
            if (info.getUrl().equals(request.url) && info.getStatus() != 16) {
                if (request.callback != null) {
                    request.callback.onResult(true, info);
                }
                return;
            }
        }
        final DownloadInfo info = new DownloadInfo(nextId++, request.url, request.title, request.path);
        tasks.put(info.getDownId(), info);
        if (request.callback != null) {
            request.callback.onResult(false, info);
        }
        if (executor == null) {
            executor = Executors.newFixedThreadPool(Setting.maxDownloadTask);
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                download(info);
            }
        });
    }

    public void deleteTask(long downId, boolean deleteFile) {
        DownloadInfo info = tasks.remove(downId);
        if (info == null) {
            return;
        }
        if (deleteFile) {
            new File(info.getLocalPath()).delete();
        }
        notify(2, info);
    }

    private void download(DownloadInfo info) {
        if (!tasks.containsKey(info.getDownId())) {
            return;
        }
        info.setStatus(2);
        notify(0, info);
        int status = 16;
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(info.getUrl()).openConnection();
            try {
                if (conn.getResponseCode() / 100 == 2) {
                    File file = new File(info.getLocalPath());
                    if (file.getParentFile() != null) {
                        file.getParentFile().mkdirs();
                    }
                    try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                        byte[] buf = new byte[8192];
                        long last = System.currentTimeMillis();
                        for (int n; (n = in.read(buf)) != -1; ) {
                            if (!tasks.containsKey(info.getDownId())) {
                                return;
                            }
                            out.write(buf, 0, n);
                            if (System.currentTimeMillis() - last >= Setting.observerSpaceTime) {
                                last = System.currentTimeMillis();
                                notify(1, info);
                            }
                        }
                    }
                    status = 8;
                }
            } finally {
                conn.disconnect();
            }
        } catch (Exception e) {
            Log.w(TAG, "download failed: " + info.getUrl(), e);
        }
        if (tasks.containsKey(info.getDownId())) {
            info.setStatus(status);
            notify(0, info);
        }
    }

    /** what: 0 status change, 1 progress, 2 delete; delivered on the main thread with the task as it is now. */
    private void notify(final int what, DownloadInfo info) {
        DownloadInfo copy = new DownloadInfo(info.getDownId(), info.getUrl(), info.getTitle(), info.getLocalPath());
        copy.setStatus(info.getStatus());
        final List<DownloadInfo> list = Collections.singletonList(copy);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (IDownloadObserver o : observers) {
                    if (what == 0) {
                        o.onStatusChange(list);
                    } else if (what == 1) {
                        o.onProgressChange(list);
                    } else {
                        o.onDelete(list);
                    }
                }
            }
        });
    }
}

/*
 * Clears the ad cache on its own thread, then posts the ad list to the thread that constructed it.
 * There, each ad image is requested for download into the cache path AdCacheCleaner gives for its
 * url.
 */
package org.jz.virtual.net.request;

import android.os.Handler;
import android.os.Message;

import java.util.List;

import org.jz.virtual.bean.ADBean;
import org.jz.virtual.net.NetInterfaceManager;
import org.jz.virtual.utils.AdCacheCleaner;

public class AdPreloadThread extends Thread {

    private Handler handler;
    private List<ADBean> ads;

    private static final int preloadWhat = 300;

    public AdPreloadThread(List<ADBean> ads) {
        // The no-argument Handler binds to the Looper of the constructing thread, so the
        // constructor must run on a thread that has one. AdListRequest builds it from Volley's
        // delivery callback.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                switch (msg.what) {
                    case preloadWhat:
                        preloadImages((List<ADBean>) msg.obj);
                        break;
                }
            }
        };

        this.ads = ads;
    }

    @Override
    public void run() {
        // Runs on this background thread and finishes before the message is posted, so the
        // clearing cannot remove images requested afterwards.
        clearImageCache();

        Message msg = handler.obtainMessage();
        msg.what = preloadWhat;
        msg.obj = ads;
        handler.sendMessage(msg);
    }

    private void clearImageCache() {
        AdCacheCleaner.clearCache();
    }

    private void preloadImages(List<ADBean> ads) {
        for (ADBean ad : ads) {
            String url = ad.getImage();
            String cachePath = AdCacheCleaner.getCachePath(url);
            // No callback is passed, so download results are not reported back here.
            NetInterfaceManager.getInstance().requestDownload(true, url, cachePath, null);
        }
    }
}

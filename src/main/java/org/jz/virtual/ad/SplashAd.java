/*
 * Drives the splash ad from the ad list stored in FileObjectCache. Only the first entry is used,
 * and its image is read from the file that AdCacheCleaner maps its url to. The constructor wires
 * the image and skip views already in the activity and starts a 100 ms tick. Every way out goes
 * through finish, which stops the tick and calls the listener.
 */
package org.jz.virtual.ad;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.util.List;

import org.elrerel.virtual.R;
import org.jz.virtual.bean.ADBean;
import org.jz.virtual.utils.AdCacheCleaner;
import org.jz.virtual.utils.FileObjectCache;
import org.jz.virtual.utils.Logger;
import org.jz.virtual.views.LYSkipView;

/**
 * Start-page ad. It shows the image of the first cached ad in the splash layout, already in the
 * activity, while the skip view counts down. Skip or the end of the count finishes; tapping the
 * ad sets uri to the ad's url and finishes. Without a cached ad and image it finishes at once.
 */
public class SplashAd extends AdData {

    private static final String TAG = "SplashAd";
    /**
     * Total display time in milliseconds, also the skip view's max; with STEP at 100 that is 30
     * ticks.
     */
    private static final int DURATION = 3000;
    private static final int STEP = 100;

    private AdListener listener;
    private LYSkipView skipView;
    private Handler handler = new Handler();

    private Runnable countDown = new Runnable() {
        @Override
        public void run() {
            // Progress grows by STEP each tick: at 2900 the next tick reaches 3000 and finishes
            // instead of posting again.
            int progress = skipView.getProgress() + STEP;
            skipView.setProgress(progress);
            if (progress >= DURATION) {
                finish();
            } else {
                handler.postDelayed(this, STEP);
            }
        }
    };

    public SplashAd(Activity activity, AdListener listener) {
        this.listener = listener;
        List<ADBean> ads = (List<ADBean>) FileObjectCache.getInstance().loadObject(FileObjectCache.AD_BEAN_LIST_KEY);
        Bitmap bitmap = null;
        if (ads != null && !ads.isEmpty()) {
            String path = AdCacheCleaner.getCachePath(ads.get(0).getImage());
            if (new File(path).exists()) {
                bitmap = BitmapFactory.decodeFile(path);
            }
        }
        if (bitmap == null) {
            Logger.log(TAG, "no cached ad");
            // Posted rather than called, so the listener runs only after the constructor has
            // returned and the caller holds its SplashAd.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            });
            return;
        }
        final ADBean ad = ads.get(0);
        ImageView imageView = activity.findViewById(R.id.splash_image);
        imageView.setImageBitmap(bitmap);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty or missing url leaves uri null, so the tap only ends the splash.
                if (!TextUtils.isEmpty(ad.getUrl())) {
                    uri = Uri.parse(ad.getUrl());
                }
                finish();
            }
        });
        skipView = activity.findViewById(R.id.splash_skip);
        skipView.setMax(DURATION);
        skipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        handler.postDelayed(countDown, STEP);
    }

    private void finish() {
        // Removing the tick first stops any pending countdown step from running again.
        handler.removeCallbacks(countDown);
        listener.onAdFinished();
    }
}

/*
 * SplashActivity tests for the two states of the cached start-page ad list. The ad case saves one
 * ad and writes its image to the path AdCacheCleaner gives for its url, so the splash can show it
 * without the network. Tapping the image then finishes the splash and passes the ad url to home as
 * intent data, and home opens it in DetailsActivity. The empty case finishes straight to home with
 * no data. Both tests hold the Volley queue with holdQueue before building the splash and release
 * it in a finally block.
 */
package org.jz.virtual.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.widget.ImageView;

import com.android.volley.RequestQueue;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;

import org.elrerel.virtual.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jz.virtual.TestSupport;
import org.jz.virtual.bean.ADBean;
import org.jz.virtual.net.NetInterfaceManager;
import org.jz.virtual.utils.AdCacheCleaner;
import org.jz.virtual.utils.FileObjectCache;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The splash with and without a cached start-page ad. The splash also asks the backend for new ads, whose
 * answer would replace the cache on a network thread while the splash reads it: the app's Volley queue is
 * held for the test and what the splash queued is dropped.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    @Test
    public void tappedAdOpensItsPageBehindHome() throws Exception {
        ADBean ad = new ADBean();
        ad.setImage("http://backend.example/files/ad.png");
        ad.setUrl("http://example.com/ad");
        ArrayList<ADBean> ads = new ArrayList<>();
        ads.add(ad);
        FileObjectCache.getInstance().saveObject(ads, FileObjectCache.AD_BEAN_LIST_KEY);
        // The image is written where the splash looks for its cached copy of this url.
        try (FileOutputStream out = new FileOutputStream(AdCacheCleaner.getCachePath(ad.getImage()))) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Stopped before the splash is built, so what it queues is never sent.
        RequestQueue queue = holdQueue();
        try {
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            ImageView image = splash.findViewById(R.id.splash_image);
            // The drawable is set at once from the file on disk.
            assertNotNull(image.getDrawable());
            shadowOf(splash.getMainLooper()).idle();
            // While an ad is shown, the splash stays open after the main looper is drained.
            assertFalse(splash.isFinishing());

            image.performClick();
            assertTrue(splash.isFinishing());
            MainActivity main = TestSupport.next(splash, MainActivity.class);
            // The ad url reaches home as intent data, and home then opens it.
            assertEquals("http://example.com/ad", main.getIntent().getDataString());
            DetailsActivity details = TestSupport.next(main, DetailsActivity.class);
            assertEquals("http://example.com/ad", shadowOf((WebView) details.findViewById(R.id.webview)).getLastLoadedUrl());
        } finally {
            // In finally, so later tests get a running queue even after a failure.
            release(queue);
        }
    }

    @Test
    public void withoutCachedAdSplashGoesStraightToHome() throws Exception {
        // An empty list means there is no ad to show.
        FileObjectCache.getInstance().saveObject(new ArrayList<ADBean>(), FileObjectCache.AD_BEAN_LIST_KEY);
        RequestQueue queue = holdQueue();
        try {
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            shadowOf(splash.getMainLooper()).idle();
            assertTrue(splash.isFinishing());
            // Without an ad, home is started with no data.
            assertNull(TestSupport.next(splash, MainActivity.class).getIntent().getData());
        } finally {
            release(queue);
        }
    }

    private static RequestQueue holdQueue() throws Exception {
        // requestQueue is private, so it is read through reflection from the NetInterfaceManager
        // instance.
        Field field = NetInterfaceManager.class.getDeclaredField("requestQueue");
        field.setAccessible(true);
        RequestQueue queue = (RequestQueue) field.get(NetInterfaceManager.getInstance());
        // stop() halts Volley's dispatchers. Requests added afterwards wait in the queue.
        queue.stop();
        return queue;
    }

    private static void release(RequestQueue queue) {
        // A filter that is always true cancels everything queued during the test, before the
        // dispatchers start again.
        queue.cancelAll(request -> true);
        queue.start();
    }
}

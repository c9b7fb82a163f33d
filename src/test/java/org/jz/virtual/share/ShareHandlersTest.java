/*
 * Opens MainActivity. For each of the four items in the share dialog's grid, it taps the share
 * button, clicks that item and checks the activity it starts. Each start must be an ACTION_SEND of
 * plain text aimed at the expected package, with EXTRA_TEXT equal to the share_text string, a
 * space and share_website_url.
 */
package org.jz.virtual.share;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.GridView;

import org.elrerel.virtual.R;
import org.jz.virtual.TestSupport;
import org.jz.virtual.activity.MainActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The home screen's share dialog: each platform item sends the share text and url to its app. */
@RunWith(RobolectricTestRunner.class)
public class ShareHandlersTest {

    @Test
    public void platformItemsSendTextAndUrlToTheirApps() throws Exception {
        TestSupport.startBackend();
        Application app = RuntimeEnvironment.getApplication();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The expected EXTRA_TEXT, built from the same two resources joined by one space.
        String text = main.getString(R.string.share_text) + " " + main.getString(R.string.share_website_url);
        // grid order: WechatMoments, Wechat, QZone, QQ
        String[] packages = {"com.tencent.mm", "com.tencent.mm", "com.qzone", "com.tencent.mobileqq"};
        for (int i = 0; i < packages.length; i++) {
            // The dialog is opened afresh each round, and getLatestDialog picks the newest one.
            main.findViewById(R.id.share).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            ((GridView) dialog.findViewById(R.id.dialog_center_gridview)).performItemClick(null, i, i);
            // getNextStartedActivity also removes the intent, so each round checks only its own
            // send.
            Intent sent = shadowOf(app).getNextStartedActivity();
            assertEquals(Intent.ACTION_SEND, sent.getAction());
            assertEquals("text/plain", sent.getType());
            // Items 0 and 1 share a package, so only their place in the grid tells them apart
            // here.
            assertEquals(packages[i], sent.getPackage());
            assertEquals(text, sent.getStringExtra(Intent.EXTRA_TEXT));
        }
    }
}

/*
 * Opens home, taps its VIP button, then follows the settings button into SettingActivity. The test
 * checks the rows there: the version text, the feedback row that drives FeedbackAPI's static
 * fields, the about row, and the title bar that closes the screen. Toasts are read through
 * ShadowToast, which is reset between the two toast checks.
 */
package org.jz.virtual.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;

import org.elrerel.virtual.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jz.virtual.TestSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The settings screen reached from home, and home's VIP button. FeedbackAPI keeps static state: reset here. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Test
    public void settingsRowsAndVipButton() throws Exception {
        // The same toast text is expected from the VIP button and from the about row.
        String notYet = "功能暂未开放,敬请期待！";
        // Clearing appKey first proves that the feedback tap is what sets it.
        FeedbackAPI.appKey = null;
        // The count is read before the tap, so the check holds whatever earlier tests did.
        int opened = FeedbackAPI.openCount;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.vip).performClick();
        assertEquals(notYet, ShadowToast.getTextOfLatestToast());

        main.findViewById(R.id.setting).performClick();
        SettingActivity settings = TestSupport.next(main, SettingActivity.class);
        // The version row must show the versionName from the package manager.
        assertEquals(settings.getPackageManager().getPackageInfo(settings.getPackageName(), 0).versionName,
                ((TextView) settings.findViewById(R.id.setting_version_name)).getText().toString());

        settings.findViewById(R.id.setting_feedback).performClick();
        assertEquals(opened + 1, FeedbackAPI.openCount);
        assertSame(settings, FeedbackAPI.lastContext);
        // The key comes from the string resource.
        assertEquals(settings.getString(R.string.ali_baichuan_feedback_key), FeedbackAPI.appKey);

        // Reset so the next check cannot pass on the VIP toast shown earlier.
        ShadowToast.reset();
        settings.findViewById(R.id.seting_about).performClick();
        assertEquals(notYet, ShadowToast.getTextOfLatestToast());
        // Tapping the title bar closes the screen.
        settings.findViewById(R.id.app_bar_title_parent).performClick();
        assertTrue(settings.isFinishing());
    }
}

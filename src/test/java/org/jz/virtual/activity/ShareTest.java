/*
 * Registers an activity that answers ACTION_SEND for text/plain, then opens home's share dialog.
 * The test checks the six labels in order, that the copy item fills the clipboard with the share
 * link and shows a toast, and that the more item lists the registered sender. Choosing that sender
 * starts an explicit ACTION_SEND intent carrying the share text and link. The dialogs are found
 * through ShadowDialog.getLatestDialog, so each lookup must follow the click that opened that
 * dialog.
 */
package org.jz.virtual.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.AbsListView;
import android.widget.TextView;

import org.elrerel.virtual.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

/** Sharing from the home screen: the six grid items, copying the link, and the "more" list of senders. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    @Test
    public void shareGridCopiesTheLinkAndSendsThroughTheChosenApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName sender = new ComponentName("org.example.sender", "org.example.sender.Send");
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        // Registers an activity that the package manager can resolve for sending.
        pm.addActivityIfNotPresent(sender);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        // Implicit intent resolution needs the default category, so without it the more list would
        // be empty.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("text/plain");
        pm.addIntentFilterForActivity(sender, filter);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        main.findViewById(R.id.share).performClick();
        AbsListView grid = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_center_gridview);
        // The expected labels in grid order. Position 4 is copy and position 5 is more.
        int[] labels = {R.string.wechatmoments, R.string.wechat, R.string.qzone, R.string.qq, R.string.copy, R.string.more};
        assertEquals(labels.length, grid.getAdapter().getCount());
        for (int i = 0; i < labels.length; i++) {
            assertEquals(app.getString(labels[i]), label(grid, i));
        }
        // Position and id 4 select the copy item.
        grid.performItemClick(null, 4, 4);
        String link = app.getString(R.string.share_website_url);
        // The clipboard must hold the share_website_url resource.
        assertEquals(link, ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
        assertEquals("复制链接成功", ShadowToast.getTextOfLatestToast());

        // The share dialog is opened again and looked up fresh.
        main.findViewById(R.id.share).performClick();
        grid = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_center_gridview);
        grid.performItemClick(null, 5, 5);
        AbsListView more = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_center_listview);
        // Only the one registered sender matches.
        assertEquals(1, more.getAdapter().getCount());
        more.performItemClick(null, 0, 0);
        // The send intent is recorded on the application, not on the activity.
        Intent sent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(sender, sent.getComponent());
        // The text is share_text, one space, then the link.
        assertEquals(app.getString(R.string.share_text) + " " + link, sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    /**
     * Builds the row view anew, with no view to reuse, and reads its name text.
     */
    private static String label(AbsListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.share_item_name)).getText().toString();
    }
}

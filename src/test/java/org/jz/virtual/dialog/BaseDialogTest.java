/*
 * Checks that listeners attached to a ProgressDialog from DialogHelper.showProgress before build()
 * are still called. After show() and cancel() they must run in the order show, cancel, dismiss.
 * The main looper is idled first, because the calls are delivered there.
 */
package org.jz.virtual.dialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseDialogTest {

    /** As the home screen does with its loading dialog: listeners set, then build() and show(). */
    @Test
    public void listenersSetBeforeBuildAreCalled() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Listeners are set on the returned dialog after this call but before build().
        ProgressDialog dialog = DialogHelper.showProgress(activity, "loading");
        List<String> calls = new ArrayList<>();
        dialog.setOnShowListener(d -> calls.add("show"));
        dialog.setOnCancelListener(d -> calls.add("cancel"));
        dialog.setOnDismissListener(d -> calls.add("dismiss"));
        dialog.build().show();
        // Cancelling leads to the cancel listener and then the dismiss listener.
        dialog.cancel();
        // The listener calls are posted to the main looper, so they have run only after idle.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("show", "cancel", "dismiss"), calls);
    }
}

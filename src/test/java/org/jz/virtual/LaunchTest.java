/*
 * Robolectric test that follows the real launch path instead of naming the splash class. It
 * resolves the launcher intent from the package, drives that activity through setup, then waits
 * for the splash to finish, moves on to MainActivity and checks the home screen.
 */
package org.jz.virtual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.elrerel.virtual.BaseApplication;
import org.elrerel.virtual.R;
import org.jz.virtual.activity.MainActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app started as the launcher starts it, with the backend stand-in running: the launcher
 * activity of the manifest, through the splash, to the home screen, whose content is printed.
 * README's start command runs this.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launcherReachesHomeScreen() throws Exception {
        TestSupport.startBackend();
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        // Runs the services the application started, before any activity is built.
        TestSupport.runStartedServices(app);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull(launch);
        Activity splash = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        TestSupport.waitFor("the splash to finish", splash::isFinishing);

        // The splash's next activity must be MainActivity.
        MainActivity main = TestSupport.next(splash, MainActivity.class);
        RecyclerView grid = main.findViewById(R.id.dynamic_grid);
        // The grid fills asynchronously, so the test waits for both visibility and an adapter.
        TestSupport.waitFor("the app grid", () -> grid.getVisibility() == View.VISIBLE && grid.getAdapter() != null);
        // Each of the four buttons must be shown and have a click listener.
        for (int id : new int[]{R.id.add, R.id.share, R.id.vip, R.id.setting}) {
            assertEquals(View.VISIBLE, main.findViewById(id).getVisibility());
            assertTrue(main.findViewById(id).hasOnClickListeners());
        }
        System.out.println("Landed on " + main.getClass().getSimpleName() + ":\n"
                + TestSupport.describe(main.getWindow().getDecorView()));
    }
}

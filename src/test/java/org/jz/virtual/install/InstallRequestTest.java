/*
 * Checks that an install request passed to the engine's app-request listener starts the add-app
 * service only when the intent carries RQINSTALL_FLAG. That service installs the APK, stores it
 * for the home grid and opens it. The plain request is sent first. The flagged request must then
 * be the first service start seen, and nothing may be left queued once the started services have
 * run. Results are polled with TestSupport.waitFor because they complete after the listener call
 * returns.
 */
package org.jz.virtual.install;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.lody.virtual.client.core.VirtualCore;


import org.jz.virtual.TestSupport;
import org.jz.virtual.bean.AppInfo;
import org.jz.virtual.db.manager.AppInfoService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The engine's install request, through VirtualAppRequestListener and InstallRequestHandler, to UpdateService. */
@RunWith(RobolectricTestRunner.class)
public class InstallRequestTest {

    @Test
    public void flaggedRequestInstallsStoresAndOpens() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Clears starts left by earlier work, so the first peeked service belongs to this test's
        // two requests.
        shadowOf(app).clearStartedServices();
        VirtualCore.AppRequestListener listener = VirtualCore.get().getAppRequestListener();
        // Carries OPEN_FLAG but no RQINSTALL_FLAG, and the closing asserts expect it to neither
        // install anything nor queue a start.
        listener.onRequestInstall(TestSupport.apk("test.req.plain").getPath(), new Intent().putExtra("OPEN_FLAG", true));
        listener.onRequestInstall(TestSupport.apk("test.req.flagged").getPath(),
                new Intent().putExtra("RQINSTALL_FLAG", true).putExtra("OPEN_FLAG", true));

        TestSupport.waitFor("the add-app start", () -> shadowOf(app).peekNextStartedService() != null);
        Intent started = shadowOf(app).peekNextStartedService();
        assertEquals("fs_action_add_app", started.getAction());
        assertEquals("test.req.flagged", started.getStringExtra("PACKAGENAME"));
        // Runs the queued add-app start, which does the install, the store and the open that are
        // polled for below.
        TestSupport.runStartedServices(app);
        TestSupport.waitFor("the app to open",
                () -> VirtualCore.get().getInstalledAppInfo("test.req.flagged", 0).isLaunched(0));
        boolean stored = false;
        for (AppInfo info : AppInfoService.getInstance().queryAppList(null)) {
            // Stored with the label and icon that the home grid shows.
            stored |= "test.req.flagged".equals(info.packageName) && "test.req.flagged".equals(info.name)
                    && info.icon != null;
        }
        assertTrue(stored);
        assertFalse(VirtualCore.get().isAppInstalled("test.req.plain"));
        // Null here means no start is left once the services have run, so the plain request queued
        // none of its own.
        assertNull(shadowOf(app).getNextStartedService());
    }
}

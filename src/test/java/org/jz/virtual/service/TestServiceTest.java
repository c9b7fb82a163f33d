/*
 * Installs three APKs into Robolectric's host package manager, each with a 1x1 bitmap icon, and
 * starts TestService. It then advances the main looper five seconds and waits until the engine has
 * installed and launched the third package. The packages are installed in array order and only the
 * last is expected to be taken: it must appear in AppInfoService, and the other two must stay out
 * of the engine.
 */
package org.jz.virtual.service;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;

import com.lody.virtual.client.core.VirtualCore;

import java.time.Duration;

import org.jz.virtual.TestSupport;
import org.jz.virtual.bean.AppInfo;
import org.jz.virtual.db.manager.AppInfoService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** TestService, five seconds after its start, installs the third device app into the engine and opens it. */
@RunWith(RobolectricTestRunner.class)
public class TestServiceTest {

    @Test
    public void installsAndOpensTheThirdDeviceApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String[] packages = {"test.svc.one", "test.svc.two", "test.svc.three"};
        for (String pkg : packages) {
            String path = TestSupport.apk(pkg).getPath();
            PackageInfo info = app.getPackageManager().getPackageArchiveInfo(path, 0);
            // Pointing both source paths at the APK gives the host package a real file to be
            // installed from.
            info.applicationInfo.sourceDir = path;
            info.applicationInfo.publicSourceDir = path;
            shadowOf(app.getPackageManager()).installPackage(info);
            // a bitmap icon, as AppManager.getBimap expects (the default icon is adaptive on SDK 35)
            shadowOf(app.getPackageManager()).setUnbadgedApplicationIcon(pkg,
                    new BitmapDrawable(app.getResources(), Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        }
        // create and then startCommand with no flags and startId 1 runs the service as a normal
        // start would.
        Robolectric.buildService(TestService.class).create().startCommand(0, 1);
        // Advancing the looper five seconds runs the delayed work that the service posts on start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        TestSupport.waitFor("the third app to open", () -> VirtualCore.get().isAppInstalled("test.svc.three")
                && VirtualCore.get().getInstalledAppInfo("test.svc.three", 0).isLaunched(0));
        boolean stored = false;
        for (AppInfo info : AppInfoService.getInstance().queryAppList(null)) {
            stored |= "test.svc.three".equals(info.packageName);
        }
        assertTrue(stored);
        // Only the third app is taken; the first two must not reach the engine.
        assertFalse(VirtualCore.get().isAppInstalled("test.svc.one") || VirtualCore.get().isAppInstalled("test.svc.two"));
    }
}

/*
 * Checks two paths of AppManager. installAppOnline is given an AppInfo whose downloadPath already
 * holds an APK. getVPInstallAppData lists an engine-installed app whose host icon is a
 * ColorDrawable. The first test copies a fixture APK into PreferenceUtils.getInstallDir as the app
 * name plus ".apk" and polls until the engine reports the package installed. The second test
 * installs straight into VirtualCore and then swaps the host icon before the list is read.
 */
package org.jz.virtual.manager;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import com.lody.virtual.client.core.VirtualCore;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.jz.virtual.TestSupport;
import org.jz.virtual.bean.AppInfo;
import org.jz.virtual.utils.PreferenceUtils;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppManagerTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** An online app whose APK is already downloaded is installed from it, not fetched again. */
    @Test
    public void downloadedOnlineAppIsInstalledFromItsFile() throws Exception {
        AppInfo info = new AppInfo();
        info.name = "Online A";
        info.packageName = "org.example.onlinea";
        // This URL is not where the copied APK lives, so the install is expected to come from
        // downloadPath.
        info.downloadUrl = "http://backend.example/files/none.apk";
        File apk = new File(PreferenceUtils.getInstallDir(), info.name + ".apk");
        // REPLACE_EXISTING lets the copy overwrite an APK that an earlier run left in the install
        // directory.
        Files.copy(new File("stubs/backend/data/files/onlinea.apk").toPath(), apk.toPath(), StandardCopyOption.REPLACE_EXISTING);
        info.downloadPath = apk.getPath();
        new AppManager().installAppOnline(info);
        TestSupport.waitFor("the app installed", () -> VirtualCore.get().isAppInstalled("org.example.onlinea"));
    }

    /** An icon that cannot be drawn into a bitmap (a colour has no size) still leaves the app named. */
    @Test
    public void installedAppWithUnconvertibleIconKeepsItsPackage() throws Exception {
        String pkg = "test.icon.colour";
        assertTrue(VirtualCore.get().installPackage(TestSupport.apk(pkg).getPath(), 0).isSuccess);
        // The icon is set on the host package manager after the engine install and before the list
        // is built, so the listing meets this drawable.
        shadowOf(app.getPackageManager()).setUnbadgedApplicationIcon(pkg, new ColorDrawable(Color.RED));
        boolean listed = false;
        for (AppInfo info : new AppManager().getVPInstallAppData(app)) {
            // Passes only if the entry survives the icon failure and still carries its package
            // string as its name.
            listed |= pkg.equals(info.packageName) && pkg.equals(info.name);
        }
        assertTrue(listed);
    }
}

/*
 * Two DownloadHelper checks. One download from the local backend is given a file name with a
 * parent step, and must land inside the download folder under its last name segment.
 * Util.replaceStoragePath is checked on a device whose sdcard type property is "both" and that has
 * one mounted volume: the external root is shown as the storage_root and storage_internall labels.
 */
package org.jz.virtual.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Environment;
import android.os.Process;
import android.os.storage.StorageManager;

import java.io.File;

import org.elrerel.virtual.R;
import org.jz.virtual.TestSupport;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.StorageVolumeBuilder;

@RunWith(RobolectricTestRunner.class)
public class DownloadHelperTest {

    @Test
    public void nameWithParentStepStaysInsideFolder() throws Exception {
        TestSupport.startBackend();
        // The folder whose parent must stay untouched.
        File dir = new File(DownloadHelper.getInstance().getDownloadDir());
        // A query of its own, so no earlier task for the same url is reused.
        String path = DownloadHelper.getInstance().download("http://backend.example/files/onlinea.apk?t4", "../escape.apk", false);
        // The returned path keeps only the last name segment, inside the folder.
        assertEquals(new File(dir, "escape.apk").getPath(), path);
        // Waits until the download has written bytes.
        TestSupport.waitFor("the download", () -> new File(path).length() > 0);
        // Nothing is written one level up.
        assertFalse(new File(dir.getParentFile(), "escape.apk").exists());
    }

    /** The path that the download-finished toast shows, on a device with both card types and one volume. */
    @Test
    public void oneVolumeOfBothCardTypesIsTheInternalOne() {
        Application app = RuntimeEnvironment.getApplication();
        // The property makes the helper treat the device as having both card types.
        ShadowSystemProperties.override("ro.gn.sdcard.type", "both");
        File root = Environment.getExternalStorageDirectory();
        // Only one volume is registered, placed at the external storage root.
        shadowOf(app.getSystemService(StorageManager.class)).addStorageVolume(new StorageVolumeBuilder(
                "primary", root, "Internal", Process.myUserHandle(), Environment.MEDIA_MOUNTED).build());
        // Example: root + "/a.apk" becomes storage_root + "/" + storage_internall + "/a.apk".
        assertEquals(app.getString(R.string.storage_root) + "/" + app.getString(R.string.storage_internall) + "/a.apk",
                Util.replaceStoragePath(app, root.getPath() + "/a.apk"));
    }
}

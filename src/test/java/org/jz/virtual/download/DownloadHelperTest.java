package org.jz.virtual.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;

import org.jz.virtual.TestSupport;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DownloadHelperTest {

    @Test
    public void nameWithParentStepStaysInsideFolder() throws Exception {
        TestSupport.startBackend();
        File dir = new File(DownloadHelper.getInstance().getDownloadDir());
        // A query of its own, so no earlier task for the same url is reused.
        String path = DownloadHelper.getInstance().download("http://backend.example/files/onlinea.apk?t4", "../escape.apk", false);
        assertEquals(new File(dir, "escape.apk").getPath(), path);
        TestSupport.waitFor("the download", () -> new File(path).length() > 0);
        assertFalse(new File(dir.getParentFile(), "escape.apk").exists());
    }
}

/*
 * Checks SystemInfo.hasEnoughSpace against a ShadowStatFs entry for the app's files directory,
 * right at the edge of its 20 MiB reserve.
 */
package org.jz.virtual.utils.system;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class SystemInfoTest {

    @Test
    public void hasEnoughSpaceKeeps20MiBBack() {
        String path = RuntimeEnvironment.getApplication().getFilesDir().getPath();
        // 20 MiB and one block free, in blocks of ShadowStatFs.BLOCK_SIZE (4096 bytes)
        ShadowStatFs.registerStats(path, 10000, 5121, 5121);
        // 20 MiB is 5120 blocks of 4096 bytes, so 5121 free blocks leave one block: 4096 bytes fit
        // and 4097 do not.
        assertTrue(SystemInfo.hasEnoughSpace(path, 4096));
        assertFalse(SystemInfo.hasEnoughSpace(path, 4097));
    }
}

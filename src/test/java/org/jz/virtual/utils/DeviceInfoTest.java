/*
 * Runs DeviceInfo under the xhdpi qualifier and expects getDensity to return exactly 2.0, the
 * display density for that bucket.
 */
package org.jz.virtual.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {

    @Test
    @Config(qualifiers = "xhdpi")
    public void densityIsTheDisplays() {
        assertEquals(2f, new DeviceInfo().getDensity(), 0f);
    }
}

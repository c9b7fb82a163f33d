/*
 * Runs AppInfoService against its real database: insert two apps, read them back in priority order
 * with the icon bytes intact, update one by inserting it again, then delete it. The lowest
 * mDisplayPriority always comes first in queryAppList, as both orderings checked here show.
 */
package org.jz.virtual.db.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.List;

import org.jz.virtual.bean.AppBitmap;
import org.jz.virtual.bean.AppInfo;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppInfoServiceTest {

    @Test
    public void storesUpdatesDeletesAndListsByPriority() {
        AppInfoService service = AppInfoService.getInstance();
        // The singleton and its database outlive a test method: start from an empty table.
        service.clearTable();
        AppInfo a = new AppInfo();
        a.packageName = "org.example.a";
        // Priority 2 against b's 1, so b is listed first.
        a.mDisplayPriority = 2;
        a.icon = new AppBitmap(new byte[]{1, 2, 3});
        AppInfo b = new AppInfo();
        b.packageName = "org.example.b";
        b.mDisplayPriority = 1;
        // b is inserted without an icon.
        service.insertApp(a);
        service.insertApp(b);

        List<AppInfo> list = service.queryAppList(null);
        assertEquals("org.example.b", list.get(0).packageName);
        AppInfo stored = list.get(1);
        assertEquals("org.example.a", stored.packageName);
        // The icon bytes survive the round trip through the table.
        assertArrayEquals(new byte[]{1, 2, 3}, stored.icon.getBytes());

        // Inserting a row that has an id updates it instead of adding one.
        stored.name = "A";
        // Priority 0 moves this row ahead of b.
        stored.mDisplayPriority = 0;
        // An update returns -2 rather than a row id.
        assertEquals(-2, service.insertApp(stored));
        list = service.queryAppList(null);
        assertEquals(2, list.size());
        assertEquals("A", list.get(0).name);
        // The icon is kept across the update.
        assertArrayEquals(new byte[]{1, 2, 3}, list.get(0).icon.getBytes());

        // deleteApp returns 1, the number of deleted rows.
        assertEquals(1, service.deleteApp(list.get(0)));
        list = service.queryAppList(null);
        assertEquals(1, list.size());
        assertEquals("org.example.b", list.get(0).packageName);
    }
}

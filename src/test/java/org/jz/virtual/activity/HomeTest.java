/*
 * Tests of MainActivity that follow each user flow end to end under Robolectric. Each test seeds
 * what the home screen reads: the banner cache, packages on the shadow package manager, or
 * AppInfoService rows added through store. It then taps views and checks both the screen and the
 * side effects in VirtualCore, the AppInfoService table and MobclickAgent.EVENTS, found through
 * reported. Results that the app produces on worker threads are always awaited with
 * TestSupport.waitFor rather than read at once.
 */
package org.jz.virtual.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lody.virtual.client.core.VirtualCore;
import com.umeng.analytics.MobclickAgent;
import com.youth.banner.Banner;

import java.io.File;
import java.util.ArrayList;

import org.elrerel.virtual.R;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jz.virtual.TestSupport;
import org.jz.virtual.adapter.MainAppAdapter;
import org.jz.virtual.bean.AppBitmap;
import org.jz.virtual.bean.AppInfo;
import org.jz.virtual.bean.BannerADBean;
import org.jz.virtual.db.manager.AppInfoService;
import org.jz.virtual.dialog.LoadingDialog;
import org.jz.virtual.utils.BitmapUtils;
import org.jz.virtual.utils.FileObjectCache;
import org.jz.virtual.views.drag.SimpleItemTouchHelperCallback;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The home screen: banner, adding apps from the device, opening them in the engine, edit mode.
 * AppInfoService, FileObjectCache and MobclickAgent.EVENTS outlive a test, so each test empties them.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * The Robolectric application, whose package manager and recorded intents the tests inspect.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void clean() {
        AppInfoService.getInstance().clearTable();
        // Saving null under the banner key makes each test start without cached ads.
        FileObjectCache.getInstance().saveObject(null, FileObjectCache.BANNER_AD_BEAN_LIST_KEY);
        MobclickAgent.EVENTS.clear();
    }

    @Test
    public void bannerShowsCachedAdsAndOpensTheTappedOne() throws Exception {
        // The banner images are fetched over http, so they need the local backend.
        TestSupport.startBackend();
        ArrayList<BannerADBean> ads = new ArrayList<>();
        for (String name : new String[]{"banner1", "banner2"}) {
            BannerADBean ad = new BannerADBean();
            ad.setImage("http://backend.example/files/" + name + ".png");
            ad.setUrl("http://example.com/" + name);
            ads.add(ad);
        }
        FileObjectCache.getInstance().saveObject(ads, FileObjectCache.BANNER_AD_BEAN_LIST_KEY);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Banner banner = main.findViewById(R.id.banner);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // One page per ad is expected, so two ads give two children.
        assertEquals(2, banner.getChildCount());
        // Child 1 is the second ad, so its click must open banner2's url.
        ImageView page = (ImageView) banner.getChildAt(1);
        // The image arrives from a worker thread, so the test waits for it before tapping.
        TestSupport.waitFor("the banner images", () -> page.getDrawable() != null);
        page.performClick();
        DetailsActivity details = TestSupport.next(main, DetailsActivity.class);
        assertEquals("http://example.com/banner2", shadowOf((WebView) details.findViewById(R.id.webview)).getLastLoadedUrl());

        // With an empty cached list, a fresh home screen hides the banner.
        FileObjectCache.getInstance().saveObject(new ArrayList<BannerADBean>(), FileObjectCache.BANNER_AD_BEAN_LIST_KEY);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.GONE, main.findViewById(R.id.banner).getVisibility());
    }

    @Test
    public void addButtonListsDevicePackagesAndAddsTheTappedOne() throws Exception {
        for (String pkg : new String[]{"org.example.one", "org.example.two"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = pkg;
            // substring(12) drops "org.example." (12 characters), so the labels are "one" and
            // "two".
            info.applicationInfo.nonLocalizedLabel = pkg.substring(12);
            // A real APK path is needed, because the engine install reads the file.
            info.applicationInfo.sourceDir = TestSupport.apk(pkg).getPath();
            info.applicationInfo.icon = android.R.drawable.ic_input_add; // a bitmap, as getBimap needs
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView grid = main.findViewById(R.id.dynamic_grid);
        // The adapter shows that home has finished its first load before the add button is tapped.
        TestSupport.waitFor("the empty grid", () -> grid.getAdapter() != null);
        main.findViewById(R.id.add).performClick();
        // The request intent is kept, so the result can be delivered back to home later.
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        AppListActivity list = Robolectric.buildActivity(AppListActivity.class, request).setup().get();
        ListView rows = list.findViewById(R.id.app_list);
        TestSupport.waitFor("the package list", () -> rows.getAdapter() != null);
        assertEquals(2, rows.getAdapter().getCount());
        // This row view is reused at the later tap. It is row 1, the package labelled "two".
        View row = rows.getAdapter().getView(1, null, rows);
        assertEquals("two", ((TextView) row.findViewById(R.id.name)).getText().toString());
        assertEquals("添加", ((TextView) row.findViewById(R.id.state)).getText().toString());

        // An install that fails (the APK is gone) lets the next tap install.
        assertTrue(new File(app.getPackageManager().getApplicationInfo("org.example.one", 0).sourceDir).delete());
        // Row 0 is org.example.one, whose APK was just deleted.
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.item_root).performClick();
        // A failed install is reported as result=1.
        TestSupport.waitFor("the failed install", () -> reported("app_add", "packageName=org.example.one", "result=1"));
        // The tap on "two" after the failure must still install it.
        row.findViewById(R.id.item_root).performClick();
        TextView state = row.findViewById(R.id.state);
        // The state text of the same row changes once the install ends, so the test waits for it.
        TestSupport.waitFor("the install", () -> "已安装".equals(state.getText().toString()));
        assertTrue(VirtualCore.get().isAppInstalled("org.example.two"));
        assertFalse(VirtualCore.get().isAppInstalled("org.example.one"));
        // Only the successful install is stored for the home grid.
        assertEquals("org.example.two", AppInfoService.getInstance().queryAppList(null).get(0).packageName);

        list.finish();
        // Even a cancelled result makes home reload its grid.
        shadowOf(main).receiveResult(request, Activity.RESULT_CANCELED, null);
        // Two children means the header plus the one added app.
        TestSupport.waitFor("the added app on home", () -> grid.getAdapter().getItemCount() == 2 && grid.getChildCount() == 2);
        assertEquals("two", ((TextView) grid.getChildAt(1).findViewById(R.id.item_title)).getText().toString());
    }

    @Test
    public void openingAnAppReportsTheEngineResult() throws Exception {
        // Priorities 1 and 2 put the known app at grid child 1 and the unknown one at child 2.
        // Child 0 is the header.
        store("org.example.known", 1, true);
        // Not installed into the engine, so opening it fails.
        store("org.example.unknown", 2, false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView grid = main.findViewById(R.id.dynamic_grid);
        TestSupport.waitFor("the grid", () -> grid.getChildCount() == 3);

        // The failing one first: a success leaves the launching flag to the engine's callback.
        grid.getChildAt(2).performClick();
        TestSupport.waitFor("app_start 1", () -> reported("app_start", "packageName=org.example.unknown", "result=1"));
        TestSupport.waitFor("the failure toast", () -> "打开失败".equals(ShadowToast.getTextOfLatestToast()));

        grid.getChildAt(1).performClick();
        TestSupport.waitFor("app_start 0", () -> reported("app_start", "packageName=org.example.known", "result=0"));
        // Idling runs the pending dismissal, so isShowing is checked afterwards.
        shadowOf(main.getMainLooper()).idle();
        LoadingDialog dialog = null;
        // Keeps the last LoadingDialog shown, which is the one for the app just opened.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            dialog = shown instanceof LoadingDialog ? (LoadingDialog) shown : dialog;
        }
        assertNotNull("opening dialog", dialog);
        assertEquals("正在打开org.example.known", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void editModeDeletesReordersAndSavesOnLeaving() throws Exception {
        store("org.example.a", 1, true);
        store("org.example.b", 2, true);
        store("org.example.c", 3, true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView grid = main.findViewById(R.id.dynamic_grid);
        // Four children means the header plus the three stored apps.
        TestSupport.waitFor("the grid", () -> grid.getChildCount() == 4);
        MainAppAdapter adapter = (MainAppAdapter) grid.getAdapter();
        View header = adapter.getHeaderView();
        // The header is hidden outside edit mode.
        assertEquals(View.GONE, header.getVisibility());

        // A long click on an app enters edit mode.
        grid.getChildAt(1).performLongClick();
        TestSupport.waitFor("edit mode", () -> header.getVisibility() == View.VISIBLE
                && grid.getChildAt(3).findViewById(R.id.online_app_gridview_item_delete).getVisibility() == View.VISIBLE);

        // The drop target: the first item dragged halfway up the header has not reached it, a header higher has.
        SimpleItemTouchHelperCallback drag = new SimpleItemTouchHelperCallback(adapter);
        // A one-element array, so the lambda can write the flag.
        boolean[] over = new boolean[1];
        drag.setDropListener((isOver, holder) -> over[0] = isOver);
        RecyclerView.ViewHolder first = grid.findViewHolderForAdapterPosition(1);
        // Offsets upward: first half the header height, then the full height.
        for (float dy : new float[]{-header.getHeight() / 2f, -header.getHeight()}) {
            first.itemView.setTranslationY(dy);
            drag.onChildDraw(new Canvas(), grid, first, 0, dy, ItemTouchHelper.ACTION_STATE_DRAG, true);
            // The drop flag is true only at the full header height.
            assertEquals(dy == -header.getHeight(), over[0]);
        }
        // clearView ends the simulated drag and resets the dragged view.
        drag.clearView(grid, first);

        // Child 3 is org.example.c, the app with priority 3.
        View delete = grid.getChildAt(3).findViewById(R.id.online_app_gridview_item_delete);
        delete.performClick();
        TestSupport.waitFor("the deletion", () -> grid.getChildCount() == 3);
        assertFalse(VirtualCore.get().isAppInstalled("org.example.c"));
        assertEquals(2, AppInfoService.getInstance().queryAppList(null).size());
        // A second tap on the removed item's button, before it is bound again, deletes nothing more.
        delete.performClick();
        // Waits so that any effect of the second tap has had time to run before the count is
        // checked.
        TestSupport.waitFor("the grid", () -> grid.getChildCount() == 3);
        assertEquals(2, AppInfoService.getInstance().queryAppList(null).size());

        // Grid positions are shifted by the header, so position 1 is items index 0. Moving 1 to 2
        // swaps a and b in the adapter.
        new SimpleItemTouchHelperCallback(adapter).onMove(grid,
                grid.findViewHolderForAdapterPosition(1), grid.findViewHolderForAdapterPosition(2));
        assertEquals("org.example.b", adapter.getItems().get(0).packageName);
        // The table keeps the old order until edit mode is left.
        assertEquals("org.example.a", AppInfoService.getInstance().queryAppList(null).get(0).packageName);

        // In edit mode, back only leaves edit mode.
        main.onBackPressed();
        assertFalse(main.isFinishing());
        assertEquals(View.GONE, header.getVisibility());
        // The new order is saved off the main thread, so the test waits for it.
        TestSupport.waitFor("the saved order", () -> "org.example.b".equals(
                AppInfoService.getInstance().queryAppList(null).get(0).packageName));
        TestSupport.waitFor("no delete buttons", () -> grid.getChildAt(1)
                .findViewById(R.id.online_app_gridview_item_delete).getVisibility() == View.GONE);
        ArrayList<String> shown = new ArrayList<>();
        // Starts at child 1 to skip the header.
        for (int i = 1; i < grid.getChildCount(); i++) {
            shown.add(((TextView) grid.getChildAt(i).findViewById(R.id.item_title)).getText().toString());
        }
        ArrayList<String> stored = new ArrayList<>();
        for (AppInfo info : AppInfoService.getInstance().queryAppList(null)) {
            // store sets name equal to the package name, so names and titles are comparable.
            stored.add(info.name);
        }
        assertEquals(stored, shown);
        main.onBackPressed();
        // Outside edit mode, back finishes the screen.
        assertTrue(main.isFinishing());
    }

    /** Whether the analytics stand-in got the event with all the given parameters. */
    private static boolean reported(String event, String... params) {
        // The list is locked while iterating, because app threads may add events meanwhile.
        synchronized (MobclickAgent.EVENTS) {
            for (String kept : MobclickAgent.EVENTS) {
                // Entries are matched by the prefix "event {", e.g. "app_start {". Every parameter
                // must then appear as a substring, e.g. "result=1".
                boolean all = kept.startsWith(event + " {");
                for (String param : params) {
                    all &= kept.contains(param);
                }
                if (all) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Stores an app for the home grid, installed into the engine or not. */
    private void store(String pkg, int priority, boolean install) throws Exception {
        if (install) {
            // Installs a freshly built APK into the engine with flags 0, and asserts success.
            assertTrue(VirtualCore.get().installPackage(TestSupport.apk(pkg).getPath(), 0).isSuccess);
        }
        AppInfo info = new AppInfo();
        info.packageName = pkg;
        info.name = pkg;
        // The grid orders apps by this value, lowest first.
        info.mDisplayPriority = priority;
        // An 8×8 bitmap, stored as bytes, serves as the icon.
        info.icon = new AppBitmap(BitmapUtils.toByteArray(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        AppInfoService.getInstance().insertApp(info);
    }
}

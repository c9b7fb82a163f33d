/*
 * Runs the app's network jobs end to end against the backend that TestSupport.startBackend serves.
 * The jobs covered are splash ads and banners cached through FileObjectCache, a failing file
 * download, start-up statistics cached on failure and sent later, online apps stored in
 * AppInfoService and driven from the home grid, and the upgrade dialog. Every test begins from the
 * state cleanState sets. withBackendUnreachable points the http.proxyPort property at a port just
 * closed, so requests made inside it fail, and then puts the old value back. Results are awaited
 * with TestSupport.waitFor because the jobs finish after their calls return.
 */
package org.jz.virtual.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lody.virtual.client.core.VirtualCore;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.elrerel.virtual.R;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jz.virtual.TestSupport;
import org.jz.virtual.activity.DetailsActivity;
import org.jz.virtual.activity.MainActivity;
import org.jz.virtual.activity.SettingActivity;
import org.jz.virtual.activity.SplashActivity;
import org.jz.virtual.bean.AppInfo;
import org.jz.virtual.bean.StatisticsBean;
import org.jz.virtual.db.manager.AppInfoService;
import org.jz.virtual.download.DownloadHelper;
import org.jz.virtual.net.request.FileDownloadRequest;
import org.jz.virtual.utils.AdCacheCleaner;
import org.jz.virtual.utils.FileObjectCache;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The jobs that run against the backend stand-in: ads, statistics, online apps, upgrade. */
@RunWith(RobolectricTestRunner.class)
public class BackendJobsTest {

    /**
     * Source copies of the files the backend hands out; a download counts as finished when its
     * length matches the copy here.
     */
    private static final File FILES = new File("stubs/backend/data/files");
    /**
     * Directory from startBackend whose files the statistics test reads as request records: the
     * API path, a newline, then the body.
     */
    private File reports;
    private Application app;

    @Before
    public void cleanState() throws Exception {
        reports = TestSupport.startBackend();
        app = RuntimeEnvironment.getApplication();
        // These singletons outlive a test: point the object cache at this test's files, empty the home apps.
        FileObjectCache.getInstance().context = app;
        // Emptying the table makes homeApps count only what this test's jobs store.
        AppInfoService.getInstance().clearTable();
    }

    @Test
    public void splashCachesAdAndBannerForTheNextStart() throws Exception {
        // With nothing cached the splash finishes at once, but the same start still fetches the ad
        // list, its image and the banner list into the cache.
        SplashActivity first = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue("nothing cached yet: no ad", first.isFinishing());
        // AdCacheCleaner.getCachePath maps the image URL to its cached file, so a length equal to
        // the fixture shows the whole image arrived.
        File image = new File(AdCacheCleaner.getCachePath("http://backend.example/files/splash.png"));
        TestSupport.waitFor("the ad list, its image and the banner list cached", () ->
                image.length() == new File(FILES, "splash.png").length()
                        && cached(FileObjectCache.AD_BEAN_LIST_KEY).size() == 1
                        && cached(FileObjectCache.BANNER_AD_BEAN_LIST_KEY).size() == 2);

        // TestSupport.next follows the splash into MainActivity, whose banner should hold one
        // child per cached banner entry.
        ViewGroup banner = TestSupport.next(first, MainActivity.class).findViewById(R.id.banner);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(2, banner.getChildCount());
        TestSupport.waitFor("the banner images", () -> ((ImageView) banner.getChildAt(0)).getDrawable() != null
                && ((ImageView) banner.getChildAt(1)).getDrawable() != null);

        // The next start, with the backend away: its reply would rewrite the cache while the splash reads it.
        withBackendUnreachable(() -> {
            SplashActivity second = Robolectric.buildActivity(SplashActivity.class).setup().get();
            // The cached ad and image are enough for this splash to stay open and show the image
            // without reaching the backend.
            assertFalse(second.isFinishing());
            assertNotNull(((ImageView) second.findViewById(R.id.splash_image)).getDrawable());
            // Waiting for both failures keeps the ad and banner callbacks inside the unreachable
            // window, so the proxy port is restored only after they finish.
            TestSupport.waitFor("its two requests to fail", () -> ShadowLog.getLogsForTag("LYBaseRequest").stream()
                    .filter(log -> log.msg.startsWith("error msg")).count() == 2);
        });
    }

    @Test
    public void failedFileDownloadReachesItsCallback() {
        // Copy-on-write because the callback may add from another thread while waitFor reads the
        // list.
        List<String> results = new CopyOnWriteArrayList<>();
        // The test expects this URL to fail, so the result must arrive through onDownloadFailed
        // rather than be dropped.
        NetInterfaceManager.getInstance().requestDownload(true, "http://backend.example/files/none.png",
                new File(app.getCacheDir(), "none.png").getPath(), new FileDownloadRequest.DownloadCallback() {
                    @Override
                    public void onDownloaded(File file) {
                        results.add("saved");
                    }

                    @Override
                    public void onDownloadFailed(String error) {
                        results.add("failed");
                    }
                });
        TestSupport.waitFor("the download's result", () -> !results.isEmpty());
        assertEquals("failed", results.get(0));
    }

    @Test
    public void startReportsStatisticsCachesFailedOnesAndStoresOnlineApps() throws Exception {
        // Names of request records that already exist, so only records made by this test are
        // counted.
        List<String> before = Arrays.asList(reports.list());
        withBackendUnreachable(() -> {
            // Sent while the proxy port is closed, so the report fails and lands in the start-up
            // statistics cache.
            NetInterfaceManager.getInstance().reportStartUpOnline();
            TestSupport.waitFor("the failed report cached", () -> cached("key_statistics_cache_start_up").size() == 1);
        });
        // Timestamp of the cached report, used below to find that report in the batch that is
        // resent.
        long failedLaunch = ((StatisticsBean) cached("key_statistics_cache_start_up").get(0)).getTimestamp();

        // Running the started services sends a fresh online report, resends the cached batch and
        // fetches the online apps.
        TestSupport.runStartedServices(app);
        List<String> sent = new ArrayList<>();
        TestSupport.waitFor("the online report and the offline batch sent, the online apps stored", () -> {
            sent.clear();
            for (File report : reports.listFiles()) {
                String text = read(report);
                // Counts only new records for the start-up statistics path whose body is a JSON
                // array.
                if (!before.contains(report.getName()) && text.startsWith("/api/statistics/startup\n[{")) {
                    sent.add(text);
                }
            }
            // Two sends are expected: the fresh report and the resent batch. The cache must also
            // be empty and both online apps stored.
            return sent.size() == 2 && cached("key_statistics_cache_start_up").isEmpty() && homeApps().size() == 2;
        });
        // Exactly one sent body carries the failed launch as launchtime, so the cached report went
        // out once, neither lost nor duplicated.
        assertEquals(1, sent.stream().filter(text -> text.contains("\"launchtime\":" + failedLaunch)).count());
        assertEquals("org.example.onlinea", homeApps().get(0).packageName);
        assertEquals("org.example.onlineb", homeApps().get(1).packageName);
        assertEquals(0, homeApps().get(0).isOnline);
    }

    @Test
    public void onlineAppTapsDownloadThenInstallThenOpen() throws Exception {
        TestSupport.runStartedServices(app);
        TestSupport.waitFor("the online apps stored", () -> homeApps().size() == 2);
        // Online B is switched to openType 0 with a web url and saved, so tapping it should open
        // DetailsActivity on that url.
        AppInfo web = homeApps().get(1);
        web.openType = 0;
        web.url = "http://example.com/b";
        AppInfoService.getInstance().updateApp(web);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView grid = main.findViewById(R.id.dynamic_grid);
        // The grid fills only after MainActivity loads the stored apps, so items are awaited by
        // their titles.
        TestSupport.waitFor("the home grid", () -> item(grid, "Online A") != null && item(grid, "Online B") != null);

        item(grid, "Online B").performClick();
        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("http://example.com/b", details.getDataString());

        String pkg = "org.example.onlinea";
        // The first tap on Online A downloads its APK to the stored downloadPath, and the app must
        // not be installed yet.
        item(grid, "Online A").performClick();
        File apk = new File(homeApps().get(0).downloadPath);
        TestSupport.waitFor("the APK downloaded", () -> apk.length() == new File(FILES, "onlinea.apk").length());
        assertFalse(VirtualCore.get().isAppInstalled(pkg));
        // Each tap acts on the app's current state: this second tap installs from the downloaded
        // file and the third opens the installed app.
        item(grid, "Online A").performClick();
        TestSupport.waitFor("the app installed", () -> VirtualCore.get().isAppInstalled(pkg));
        item(grid, "Online A").performClick();
        TestSupport.waitFor("the app opened", () -> VirtualCore.get().getInstalledAppInfo(pkg, 0).isLaunched(0));
    }

    @Test
    public void upgradeDialogDownloadsNewVersionAndSameVersionSaysSo() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The backend's upgrade entry has versionCode 2, above the app's installed version, so
        // tapping the row shows the dialog with its message.
        View row = settings.findViewById(R.id.setting_upgrade_layout);
        row.performClick();
        TestSupport.waitFor("the upgrade dialog", () -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Fixes and improvements.", ((TextView) dialog.findViewById(R.id.message_confirm)).getText().toString());
        dialog.findViewById(R.id.positive).performClick();
        // The positive button downloads the upgrade into DownloadHelper's download directory,
        // under the app's package name plus ".apk".
        File apk = new File(DownloadHelper.getInstance().getDownloadDir(), app.getPackageName() + ".apk");
        TestSupport.waitFor("the new version downloaded", () -> apk.length() == new File(FILES, "upgrade.apk").length());

        // Raising the installed versionCode to 2 makes the same check find no newer version.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
        row.performClick();
        TestSupport.waitFor("the no-new-version toast",
                () -> ShadowToast.showedToast(app.getString(R.string.upgrade_no_new_version)));
        // No second dialog was created; the latest one is still the first.
        assertEquals(dialog, ShadowDialog.getLatestDialog());
    }

    /** Runs the steps with the app's http proxy pointed at a closed port. */
    private static void withBackendUnreachable(Runnable steps) throws Exception {
        // Kept so the finally block can put it back.
        String port = System.getProperty("http.proxyPort");
        // Binding to port 0 takes a free port, and closing it at once leaves a port nothing
        // listens on, so proxied connections are refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        try {
            steps.run();
        } finally {
            System.setProperty("http.proxyPort", port);
        }
    }

    private static List<?> cached(String key) {
        // loadObject can return null, which is read as an empty list so size checks work before
        // anything is cached.
        Object list = FileObjectCache.getInstance().loadObject(key);
        return list == null ? new ArrayList<>() : (List<?>) list;
    }

    private static List<AppInfo> homeApps() {
        return AppInfoService.getInstance().queryAppList(null);
    }

    private static View item(RecyclerView grid, String title) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView name = grid.getChildAt(i).findViewById(R.id.item_title);
            // Skips children without a title view; contentEquals compares the text as a
            // CharSequence, whatever type getText returns.
            if (name != null && title.contentEquals(name.getText())) {
                return grid.getChildAt(i);
            }
        }
        // Null until the grid has laid out an item with that title, which is why callers poll for
        // it.
        return null;
    }

    private static String read(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()));
        } catch (Exception e) {
            // A read failure gives empty text, which matches no report prefix, so that record is
            // just not counted on this poll.
            return "";
        }
    }
}

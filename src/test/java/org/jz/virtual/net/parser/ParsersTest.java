/*
 * Checks the response parsers and the ver handshake in NetInterfaceManager. The first test fires
 * the start-page ad, banner, app-list and upgrade requests. It then waits until each list reaches
 * its callback and until the ver that createRequest would put on each next request decrypts to the
 * lastModified time of the matching JSON file, which the backend reports as the timestamp. The
 * second test feeds raw reply strings to the parsers. A state-0 reply empties the ad caches and
 * deletes the cached splash image, and an encrypt-1 reply is decrypted before its list is read.
 */
package org.jz.virtual.net.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import org.jz.virtual.TestSupport;
import org.jz.virtual.bean.ADBean;
import org.jz.virtual.bean.AppInfo;
import org.jz.virtual.bean.AppUpItem;
import org.jz.virtual.bean.BannerADBean;
import org.jz.virtual.net.NetInterfaceManager;
import org.jz.virtual.net.ServerApi;
import org.jz.virtual.net.request.RequestParams;
import org.jz.virtual.utils.AdCacheCleaner;
import org.jz.virtual.utils.AesBase64Util;
import org.jz.virtual.utils.FileObjectCache;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParsersTest {

    /** Each API's list is parsed, and the timestamp saved from it is the ver its next request sends. */
    @Test
    public void listsAreParsedAndTheirTimestampsSentBackAsVer() throws Exception {
        TestSupport.startBackend();
        NetInterfaceManager net = NetInterfaceManager.getInstance();
        List<List<BannerADBean>> banners = new CopyOnWriteArrayList<>();
        List<List<AppInfo>> apps = new CopyOnWriteArrayList<>();
        List<AppUpItem> upgrades = new CopyOnWriteArrayList<>();
        // requestStartPageAd takes no callback, so its result is checked through the ad_bean_list
        // cache and its ver.
        net.requestStartPageAd();
        net.requestBanner(banners::add);
        net.requestAppListAd(apps::add, null, false);
        net.requestAppUp(null, upgrades::add, null);
        // Only three callbacks exist, so three lists arriving together with all four vers matching
        // means every request finished.
        TestSupport.waitFor("each timestamp back as ver", () -> banners.size() + apps.size() + upgrades.size() == 3
                && sentBack(ServerApi.STARTPAGEAD, "startpagead") && sentBack(ServerApi.BANNER, "banner")
                && sentBack(ServerApi.APPLISTAD, "applistad") && sentBack(ServerApi.APPUP, "appup"));

        List<?> ads = (List<?>) FileObjectCache.getInstance().loadObject("ad_bean_list");
        assertEquals("http://backend.example/files/splash.png", ((ADBean) ads.get(0)).getImage());
        assertEquals("http://backend.example/files/banner2.png", banners.get(0).get(1).getImage());
        assertEquals("Online B", apps.get(0).get(1).name);
        assertEquals(2, upgrades.get(0).getVersionCode());
        assertEquals("68ba3e696d99079b00569b0165b9ff35", upgrades.get(0).getMd5());
    }

    @Test
    public void noUpdateClearsAdCachesAndEncryptedDataIsRead() throws Exception {
        FileObjectCache cache = FileObjectCache.getInstance();
        // Seeds both caches with one entry each, so the state-0 parse has something to clear.
        cache.saveObject(new ArrayList<>(Collections.singletonList(new ADBean())), "ad_bean_list");
        cache.saveObject(new ArrayList<>(Collections.singletonList(new BannerADBean())), "banner_ad_bean_list");
        // Creates the file the splash image would be cached as, so its deletion can be seen.
        File image = new File(AdCacheCleaner.getCachePath("http://backend.example/files/splash.png"));
        assertTrue(image.createNewFile());
        // Data is itself a JSON string quoted inside the outer object, and state 0 with an empty
        // list is the case that clears the caches.
        String none = "{\"success\":true,\"encrypt\":0,\"data\":\"{\\\"timestamp\\\":5,\\\"state\\\":0,\\\"list\\\":[]}\"}";
        assertTrue(SplashAdParser.getInstance().parse(none).isEmpty());
        assertTrue(BannerParser.getInstance().parse(none).isEmpty());
        assertTrue(((List<?>) cache.loadObject("ad_bean_list")).isEmpty());
        assertTrue(((List<?>) cache.loadObject("banner_ad_bean_list")).isEmpty());
        // State 0 also removes the cached image file found under AdCacheCleaner's path.
        assertFalse(image.exists());

        // encrypt 1: data comes AES-encrypted in plain Base64.
        String data = "{\"timestamp\":7,\"state\":1,\"list\":[{\"image\":\"N\",\"versionname\":\"N\"}]}";
        // Every field any of the four parsers reads is N, so one assert fits each item type.
        // URLDecoder undoes the URL encoding that encrypt adds, leaving the plain Base64 that the
        // parsers expect.
        String encrypted = new JSONObject().put("success", true).put("encrypt", 1)
                .put("data", URLDecoder.decode(AesBase64Util.encrypt(data), "UTF-8")).toString();
        // A reply with no success field, used to show which parsers require it.
        String noSuccess = "{\"encrypt\":0,\"data\":\"{}\"}";
        for (BaseParser<?> parser : new BaseParser<?>[]{SplashAdParser.getInstance(), BannerParser.getInstance(),
                AppListAdParser.getInstance(false), AppUpParser.getInstance()}) {
            // Which field holds N depends on the item type: mIconUrl for apps, getName for
            // upgrades and getImage for ads.
            Object item = parser.parse(encrypted).get(0);
            assertEquals("N", item instanceof AppInfo ? ((AppInfo) item).mIconUrl
                    : item instanceof AppUpItem ? ((AppUpItem) item).getName() : ((ADBean) item).getImage());
            // Those that read "success" with getBoolean throw when it is missing.
            if (!(parser instanceof AppUpParser)) {
                assertThrows(JSONException.class, () -> parser.parse(noSuccess));
            }
        }
    }

    /** Whether the ver NetInterfaceManager puts on the API's next request is the timestamp of its list. */
    private static boolean sentBack(ServerApi api, String list) {
        try {
            // createRequest is private, so it is reached through reflection and called with a null
            // String argument.
            Method create = NetInterfaceManager.class.getDeclaredMethod("createRequest", ServerApi.class, String.class);
            create.setAccessible(true);
            String url = ((RequestParams) create.invoke(NetInterfaceManager.getInstance(), api, null)).buildUrl();
            // Captures the ver value up to the next &; the value is encrypted, so decryptUrl
            // recovers the saved timestamp.
            Matcher ver = Pattern.compile("[?&]ver=([^&]*)").matcher(url);
            return ver.find() && AesBase64Util.decryptUrl(ver.group(1))
                    .equals(String.valueOf(new File("stubs/backend/data/" + list + ".json").lastModified()));
        } catch (ReflectiveOperationException e) {
            // A reflection failure fails the test at once instead of leaving waitFor to poll until
            // it times out.
            throw new AssertionError(e);
        }
    }
}

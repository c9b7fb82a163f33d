/*
 * Checks RequestParams and AppListRequest. A built URL goes to the backend's API path with every
 * parameter value encrypted, followed by a sig parameter that decrypts to the joined query before
 * it. An app list handled off Wi-Fi through AppListRequest drops the entry with wifiable 0, keeps
 * the other, and stores the result in AppInfoService.
 */
package org.jz.virtual.net.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.util.Arrays;

import org.jz.virtual.bean.AppInfo;
import org.jz.virtual.db.manager.AppInfoService;
import org.jz.virtual.net.ServerApi;
import org.jz.virtual.utils.AesBase64Util;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RequestParamsTest {

    @Test
    public void urlCarriesEncryptedParamsAndSignature() throws Exception {
        // A file that any app can make on shared storage does not switch the server.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "folding1234567890").createNewFile());
        // ver, model and client type are added so each can be found again after decryption.
        RequestParams params = new RequestParams(ServerApi.BANNER);
        params.putParam("ver", "42");
        params.putModel();
        params.putClientType();
        String url = params.buildUrl();
        // Passing the URL as the message shows all of it if the prefix check fails.
        assertTrue(url, url.startsWith("http://backend.example/api/banner?"));

        String query = url.substring(url.indexOf('?') + 1);
        // sig is the last parameter: everything before "&sig=" is the signed text, and its value
        // starts five characters past that index.
        int sig = query.indexOf("&sig=");
        // encrypt then decryptUrl gives the text back: the signature is the joined query before it,
        // long enough for the encoder to break lines.
        assertEquals(query.substring(0, sig), AesBase64Util.decryptUrl(query.substring(sig + 5)));
        String plain = "";
        // Splits at the first = only, since an encrypted value may itself contain =.
        for (String pair : query.substring(0, sig).split("&")) {
            String[] kv = pair.split("=", 2);
            plain += kv[0] + "=" + AesBase64Util.decryptUrl(kv[1]) + ";";
        }
        // Parameter order is not asserted, only that each decrypted pair appears somewhere.
        for (String expected : new String[]{"ver=42;", "clienttype=0;", "model=" + Build.MODEL + ";"}) {
            assertTrue(plain, plain.contains(expected));
        }
    }

    @Test
    public void wifiOnlyListOffWifiSkipsOnlyTheWifiOnlyApps() {
        // Starts from an empty table so the counts reflect only this call.
        AppInfoService.getInstance().clearTable();
        AppInfo wifiOnly = new AppInfo();
        wifiOnly.packageName = "org.example.wifi";
        // wifiable 0 is the value that off-Wi-Fi handling must skip; the other app keeps the
        // default.
        wifiOnly.wifiable = 0;
        AppInfo any = new AppInfo();
        any.packageName = "org.example.any";
        // Robolectric's default network is mobile.
        new AppListRequest(new RequestParams(ServerApi.APPLISTAD), null, null, true).handleAppList(Arrays.asList(wifiOnly, any));
        // handleAppList writes the kept apps straight into AppInfoService, so the table holds one
        // entry.
        assertEquals(1, AppInfoService.getInstance().queryAppList(null).size());
        assertEquals("org.example.any", AppInfoService.getInstance().queryAppList(null).get(0).packageName);
    }
}

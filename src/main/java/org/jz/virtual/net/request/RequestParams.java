/*
 * Collects query parameters for one ServerApi endpoint and builds the request url from the host,
 * the endpoint path and a query string. Every query value is passed through AesBase64Util.encrypt,
 * and a sig parameter computed over the joined pairs is appended. A second, unencrypted map holds
 * extras that the POST requests send as their body. Put methods skip empty values, and putting a
 * key again replaces its earlier value. All puts must come before buildUrl, since request
 * constructors call it once and keep the string.
 */
package org.jz.virtual.net.request;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Set;

import org.elrerel.virtual.SpaceApp;
import org.jz.virtual.net.ServerApi;
import org.jz.virtual.utils.AesBase64Util;
import org.jz.virtual.utils.ChannelUtil;
import org.jz.virtual.utils.system.SystemInfo;

public class RequestParams {

    private static final String paramsTag = "RequestParams";
    private String prefix = "";
    /**
     * Keys are stored plain and values already encrypted, so joinParams only has to format them.
     */
    private HashMap<String, String> params;
    private ServerApi api;

    private static final String clientType = "0";

    public RequestParams(ServerApi api) {
        this.api = api;
        this.params = new HashMap<String, String>();
        extraParams = new HashMap<String, String>();
    }

    public void putTitle(String title) {
        if (!TextUtils.isEmpty(title)) {
            String encrypt = AesBase64Util.encrypt(title);
            params.put("title", encrypt);
        }
    }

    /**
     * An empty key or value is dropped silently rather than sent as key= with nothing after it.
     */
    public void putParam(String key, String value) {
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            return;
        }

        value = AesBase64Util.encrypt(value);
        params.put(key, value);
    }

    private String getParam(String key) {
        return params.get(key);
    }

    public void putChannel(Context context) {
        String chid =  ChannelUtil.getChannel(context);

        if (!TextUtils.isEmpty(chid)) {
            chid = AesBase64Util.encrypt(chid);

            params.put("ch", chid);
        }
    }

    /**
     * An empty device id leaves imei out of the url entirely.
     */
    public void putImei(Context context) {
        String imei =  SystemInfo.getDeviceId(context);

        if (!TextUtils.isEmpty(imei)) {
            imei = AesBase64Util.encrypt(imei);

            params.put("imei", imei);
        }
    }

    public void putAppVersion() {
        String appVer =  SystemInfo.getSdkVersion();

        if (!TextUtils.isEmpty(appVer)) {
            appVer = AesBase64Util.encrypt(appVer);
            params.put("app_ver", appVer);
        }
    }

    public void putPackageName(Context context) {
        String packageName =  context.getPackageName();

        if (!TextUtils.isEmpty(packageName)) {
            packageName = AesBase64Util.encrypt(packageName);
            params.put("pkname", packageName);
        }
    }

    public void putAppVersionCode() {
        String versionCode = Integer.toString(SystemInfo.getVersionCode());

        if (!TextUtils.isEmpty(versionCode)) {
            versionCode = AesBase64Util.encrypt(versionCode);
            params.put("app_ver_code", versionCode);
        }
    }

    public void putModel() {
        String model =  SystemInfo.getModel();

        if (!TextUtils.isEmpty(model)) {
            model = AesBase64Util.encrypt(model);
            params.put("model", model);
        }
    }

    /**
     * Unlike most puts, this one always adds its key, holding the encrypted form of the fixed
     * clientType.
     */
    public void putClientType() {
        String type = AesBase64Util.encrypt(clientType);

        params.put("clienttype", type);
    }

    /**
     * Always adds request_type, whatever ChannelUtil returns for the application.
     */
    public void putRequestType() {
        String reqType = AesBase64Util.encrypt(ChannelUtil.getRequestType(SpaceApp.getInstance()));

        params.put("request_type", reqType);
    }

    /**
     * Negative ids are skipped, and 0 is still sent.
     */
    public void putNid(long nid) {
        if (nid >= 0) {
            String encryptedNid = AesBase64Util.encrypt(String.valueOf(nid));

            params.put("nid", encryptedNid);
        }
    }

    /**
     * Only APPUP adds the two version fields; any other api leaves the map unchanged. This checks
     * the argument, not the api given to the constructor.
     */
    public void putUpgradeParams(ServerApi api) {
        if (api == ServerApi.APPUP) {
            putAppVersion();
            putAppVersionCode();
        }
    }

    public String buildUrl() {
        StringBuffer sb = new StringBuffer();
        String host = getBaseUrl();

        String apiPath = getApiPath();
        String query = buildQuery();

        // Every space is removed from the whole url, including any inside encrypted values. For
        // example, host H, path /p and params {a: X} give H/p?a=X&sig=S, where S is the encrypted
        // form of a=X.
        return sb.append(host).append(apiPath).append(query).toString().replace(" ", "");
    }

    public String getBaseUrl() {
        // The flag file is checked on every call, so creating or deleting it switches the host for
        // urls built afterwards.
        return hostFor(isDebugServer());
    }

    // The presence of a flag file in the app's own files dir selects the debug server
    public static boolean isDebugServer() {
        String DEBUG_FLAG_FILE = "folding1234567890";
        String PATH = SpaceApp.getInstance().getFilesDir().getAbsolutePath();
        StringBuffer sb = new StringBuffer(PATH);
        sb.append("/").append(DEBUG_FLAG_FILE);
        File debugFile = new File(sb.toString());
        return debugFile.exists();
    }

    private String hostFor(boolean debugServer) {
        if (debugServer) {
            return "http://192.168.0.100:8099";
        } else {
            return "http://backend.example";
        }
    }

    private String getApiPath() {
        return api.getPath();
    }

    private String buildQuery() {
        String query = joinParams();
        String data;
        // With no params there is no "?" at all, so the url is just host plus path.
        if (TextUtils.isEmpty(query)) {
            data = "";
        } else {
            StringBuffer sb = new StringBuffer();
            sb.append("?").append(query);
            data = sb.toString();
        }
        return data;
    }

    private String joinParams() {
        String data;
        if (params.isEmpty()) {
            data = null;
        } else {
            StringBuffer sb = new StringBuffer();

            Set<String> keys = params.keySet();
            // HashMap order is unspecified, so the pair order can vary. The signature is computed
            // after joining, so it always covers the order actually used.
            for (String key: keys) {
                String value = getParam(key);
                String pair = formatParam(key, value);

                if (TextUtils.isEmpty(pair)) {
                    continue;
                }

                sb.append(pair).append("&");
            }

            // Drops the trailing "&", so pairs a: X and b: Y become a=X&b=Y.
            sb.deleteCharAt(sb.length() - 1);

            // A signature is added only when at least one pair exists, and the sig pair itself is
            // never part of the signed text.
            appendSignature(sb);

            data = sb.toString();
        }

        return data;
    }

    private String formatParam(String key, String value) {
        StringBuffer sb = new StringBuffer();
        String result = "";
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
            sb.append(key).append("=").append(value);
            result = sb.toString();
        }
        return result;
    }

    private HashMap<String, String> extraParams;
    /**
     * Null values are accepted here, unlike putParam; only an empty key is rejected.
     */
    public void putExtra(String key, String value) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        extraParams.put(key, value);

    }

    /**
     * Returns the live map, so putExtra calls made after a request is built still change what it
     * sends as its body.
     */
    public HashMap<String, String> getExtraParams() {
        return extraParams;
    }

    /**
     * sb must hold only the joined pairs at this point, because the whole buffer is what gets
     * encrypted.
     */
    private void appendSignature(StringBuffer sb) {
        if (TextUtils.isEmpty(sb)) {
            return;
        }
        String signature = AesBase64Util.encrypt(sb.toString());
        sb.append("&").append(formatParam("sig", signature));
    }
}

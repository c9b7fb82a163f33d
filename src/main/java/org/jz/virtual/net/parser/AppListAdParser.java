/*
 * Parses the app-list ad response into AppInfo items on a shared singleton. getDataArray checks
 * "success", decrypts "data" when "encrypt" is 1, and records "timestamp" and "state" before
 * returning "list". parseAppInfo maps each element and applies fixed defaults. While it does so, a
 * static checkWifi flag, set by every getInstance call, decides whether an item that is not
 * allowed on mobile data resets the stored app-list timestamp to 0.
 */
package org.jz.virtual.net.parser;

import android.text.TextUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.elrerel.virtual.SpaceApp;
import org.jz.virtual.bean.AppInfo;
import org.jz.virtual.network.NetworkChecker;
import org.jz.virtual.utils.AesBase64Util;
import org.jz.virtual.utils.Logger;
import org.jz.virtual.utils.PreferenceUtils;

public class AppListAdParser extends BaseParser {
    private static final String TAG = "AppListAdJsonParserUtils";
    private static AppListAdParser INSTANCE = new AppListAdParser();

    private int state;
    /**
     * Static and overwritten by each getInstance call, so the value from the most recent caller
     * applies to the next parse.
     */
    private static boolean checkWifi = false;

    public static AppListAdParser getInstance(boolean isCheckWifi) {
        checkWifi = isCheckWifi;
        return INSTANCE;
    }

    @Override
    public List<AppInfo> parse(String content) throws JSONException {
        Logger.debug(TAG, "content:" + content);
        return super.parse(content);
    }

    @Override
    protected JSONArray getDataArray(String content) throws JSONException {
        if (TextUtils.isEmpty(content)) {
            return null;
        }

        JSONObject json = new JSONObject(content);
        // getBoolean throws a JSONException when "success" is missing, unlike BaseParser's
        // optBoolean.
        if (!json.getBoolean("success")) {
            return null;
        }else {
            String data = json.optString("data");
            if (1 == json.optInt("encrypt")) {
                data = AesBase64Util.decrypt(data);
            }
            Logger.debug(TAG, "AppListAdJsonParserUtils dataJsonString = " + data);
            JSONObject dataJson = new JSONObject(data);
            // getLong and getInt throw when "timestamp" or "state" is absent. The timestamp goes
            // into the inherited field that saveTimestamp later stores.
            timestamp = dataJson.getLong("timestamp");
            state = dataJson.getInt("state");

            JSONArray list = dataJson.getJSONArray("list");
            // An empty list returns null, which BaseParser.parseArray turns into an empty result
            // list.
            if (list == null || list.length() <= 0) {
                return null;
            }

            return list;
        }

    }

    @Override
    protected List<AppInfo> parseArray(JSONArray array) throws JSONException{
        // Every state value ends in super.parseArray, so the returned list is the same whatever
        // state the server sent.
        if (state == 1) {//状态
            return super.parseArray(array);
        }

        if (state == BaseParser.STATE_NONE) {
        }

        return super.parseArray(array);
    }

    @Override
    public AppInfo parseItem(String content) throws JSONException {
        return parseAppInfo(content);
    }

    @Override
    public void saveVersion(long timestamp) {
        Logger.info(TAG, "save Version" + timestamp);
        PreferenceUtils.putLong("timestamp_applistad", timestamp);
    }

    public AppInfo parseAppInfo(String content) throws JSONException {
        JSONObject jsonObject = new JSONObject(content);
        AppInfo item = new AppInfo();
        // isOnline, fastOpen, cloneCount and mDeleteble are fixed values, not read from the JSON.
        // Missing optInt fields give 0 and missing optString fields give "".
        item.id = jsonObject.optInt("id");
        item.isOnline = 0;
        item.name = jsonObject.optString("name");
        item.mIconUrl = jsonObject.optString("image");
        item.url = jsonObject.optString("url");
        item.openType = jsonObject.optInt("opentype");
        item.downloadUrl = jsonObject.optString("apk");
        item.packageName = jsonObject.optString("packagename");
        item.wifiable = jsonObject.optInt("wifiable");
        item.fastOpen = false;
        item.cloneCount = 1;
        item.mDeleteble = 1;

        item.shortcut = jsonObject.optInt("shortcut");
        item.wakeUp = jsonObject.optInt("wake_up");
        item.intervalKey = jsonObject.optInt("interval_key");
        item.keyUpdateCycle += item.id;
        item.mDisplayPriority = PreferenceUtils.getDisplayPriority();
        PreferenceUtils.setDisplayPriority(item.mDisplayPriority);

        Logger.info(TAG, "creatBean item.wifiable" + item.wifiable + " mCheckWifi=" + checkWifi);

        // 判断WiFi是否可以下载
        beginCheckWifi(item);

        return item;
    }

    private void beginCheckWifi(AppInfo item) {
        // All three conditions must hold: checkWifi is on, the item has wifiable 0, and Wi-Fi is
        // not connected. The stored timestamp then becomes 0, so the next app-list request sends
        // ver=0.
        if (checkWifi && item.wifiable == 0 && !NetworkChecker.getInstance().isWifiConnected(SpaceApp.getInstance())) {
            //wifi不能下载
            PreferenceUtils.putLong("timestamp_applistad", 0L);
        }
    }
}

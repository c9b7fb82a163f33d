/*
 * Parses the upgrade response into AppUpItem entries on a shared singleton and reports the outcome
 * through an optional UpgradeCallBack. getDataArray reads the envelope leniently with opt getters
 * and records timestamp and state. parseArray then chooses the result by state: state 1 notifies
 * HAS_NEW_VERSION and parses the list, state 0 notifies HAS_NOT_NEW_VERSION, and every other state
 * returns null without notifying.
 */
package org.jz.virtual.net.parser;

import android.text.TextUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jz.virtual.bean.AppUpItem;
import org.jz.virtual.upgrade.UpgradeCallBack;
import org.jz.virtual.utils.AesBase64Util;
import org.jz.virtual.utils.Logger;
import org.jz.virtual.utils.PreferenceUtils;

/**
 * Description : 升级包信息
 */
public class AppUpParser extends BaseParser {

    private static AppUpParser INSTANCE = new AppUpParser();

    private static final String TAG = "AppUpJsonParser";
    private int state;

    //升级监听
    private UpgradeCallBack callback;


    @Override
    public List<AppUpItem> parse(String content) throws JSONException {
        Logger.verbose(TAG, "content:" + content);
        JSONArray array = getDataArray(content);
        return parseArray(array);
    }

    @Override
    protected JSONArray getDataArray(String content) throws JSONException {
        if (TextUtils.isEmpty(content)) {
            return null;
        }

        JSONObject json = new JSONObject(content);
        if (!json.optBoolean("success")) {
            return null;
        }else {
            String data = json.optString("data");
            if (1 == json.optInt("encrypt")) {
                data = AesBase64Util.decrypt(data);
            }
            Logger.debug(TAG, "appupgrade dataJsonString = " + data);
            JSONObject dataJson = new JSONObject(data);
            // optLong and optInt give 0 when the key is missing, so a reply without "state" is
            // treated as STATE_NONE.
            timestamp = dataJson.optLong("timestamp");
            state = dataJson.optInt("state");

            JSONArray list = dataJson.getJSONArray("list");
            if (list == null || list.length() <= 0) {
                return null;
            }

            return list;
        }

    }

    @Override
    protected List<AppUpItem> parseArray(JSONArray array) throws JSONException {
        if (state == 1) {//状态
            if (callback != null) {
                callback.onStateChanged(UpgradeCallBack.UpgradeState.HAS_NEW_VERSION);
            }
            return super.parseArray(array);
        }

        if (state == BaseParser.STATE_NONE) {
            if (callback != null) {
                callback.onStateChanged(UpgradeCallBack.UpgradeState.HAS_NOT_NEW_VERSION);
            }
            Logger.debug(TAG, "Request the AppUpdate has no new version");
        }

        // Unlike BaseParser, this returns null rather than an empty list for any state other than
        // 1, so callers must handle null.
        return null;
    }


    public static AppUpParser getInstance() {
        return INSTANCE;
    }


    @Override
    public AppUpItem parseItem(String content) {
        return parseAppUpItem(content);
    }

    @Override
    public void saveVersion(long timestamp) {
        PreferenceUtils.putLong("timestamp_appup", timestamp);
    }

    /**
     * Any exception while mapping is caught, and the item is returned with whatever was set before
     * the failure. For example, a missing "versioncode" makes optString return "", parseInt("")
     * throws, and only md5 and name end up set.
     */
    public AppUpItem parseAppUpItem(String content) {
        AppUpItem item = new AppUpItem();
        try {
            JSONObject jsonObject = new JSONObject(content);
            item.setMd5(jsonObject.optString("md5"));
            item.setName(jsonObject.optString("versionname"));
            item.setVersionCode(Integer.parseInt(jsonObject.optString("versioncode")));

            item.setDownloadUrl(jsonObject.optString("apk_url"));
            item.setChangelog(jsonObject.optString("update_log"));
            item.setFilePath(jsonObject.optString("apk_size"));

        } catch (Exception e) {
            e.printStackTrace();
        }
        return item;
    }

    public void setCallback(UpgradeCallBack callback) {
        this.callback = callback;
    }
}

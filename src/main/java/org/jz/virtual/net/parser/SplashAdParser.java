/*
 * Parses the splash ad response into ADBean items. The envelope handling matches BannerParser's,
 * with strict getters that throw on missing "success", "timestamp", "state" or "list". parseArray
 * returns the parsed array for every state. saveVersion stores the timestamp under the key that
 * NetInterfaceManager reads for STARTPAGEAD requests.
 */
package org.jz.virtual.net.parser;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jz.virtual.bean.ADBean;
import org.jz.virtual.utils.AdCacheCleaner;
import org.jz.virtual.utils.AesBase64Util;
import org.jz.virtual.utils.FileObjectCache;
import org.jz.virtual.utils.Logger;
import org.jz.virtual.utils.PreferenceUtils;

/**
 * Description : 启动页广告
 */
public class SplashAdParser extends BaseParser {

    private static final String TAG = "SplashADParser";
    private int state;
    private static SplashAdParser INSTANCE = new SplashAdParser();

    @Override
    public List<ADBean> parse(String content) throws JSONException {
        Logger.debug(TAG, "content:" + content);
        return super.parse(content);
    }

    @Override
    protected JSONArray getDataArray(String content) throws JSONException {
        if (TextUtils.isEmpty(content)) {
            return null;
        }

        JSONObject json = new JSONObject(content);
        // getBoolean throws when "success" is missing instead of treating the reply as a failure.
        if (!json.getBoolean("success")) {
            return null;
        }else {
            String data = json.optString("data");
            if (1 == json.optInt("encrypt")) {
                data = AesBase64Util.decrypt(data);
            }
            Logger.debug(TAG, "splashad dataJsonString = " + data);
            JSONObject dataJson = new JSONObject(data);
            // Both values are read strictly. The timestamp is kept for saveTimestamp, and state
            // chooses whether the cache is cleared in parseArray.
            timestamp = dataJson.getLong("timestamp");
            state = dataJson.getInt("state");

            JSONArray list = dataJson.getJSONArray("list");
            if (list == null || list.length() <= 0) {
                return null;
            }

            return list;
        }

    }

    @Override
    protected List<ADBean> parseArray(JSONArray array) throws JSONException{
        if (state == 1) {//状态
            return super.parseArray(array);
        }

        // Only state 0 clears the cached splash list under "ad_bean_list" and runs
        // AdCacheCleaner.clearCache() before the array is parsed.
        if (state == BaseParser.STATE_NONE) {
            FileObjectCache.getInstance().saveObject(new ArrayList<>(), FileObjectCache.AD_BEAN_LIST_KEY);
            AdCacheCleaner.clearCache();
        }

        // Even after the cache is cleared, the parsed list is returned, so a state-0 reply with
        // items still yields ADBean objects.
        return super.parseArray(array);
    }

    public SplashAdParser() {
    }

    public static SplashAdParser getInstance() {
        return INSTANCE;
    }

    @Override
    public ADBean parseItem(String content) throws JSONException {
        return parseAD(content);
    }

    @Override
    public void saveVersion(long timestamp) {
        PreferenceUtils.putLong("timestamp_splash_ad", timestamp);
    }

    /**
     * 启动广告图
     *
     * @param content
     * @return
     */
    public ADBean parseAD(String content) throws JSONException {
        // Maps the same fields as the banner parser except "type". Missing strings become "".
        JSONObject jsonObject = new JSONObject(content);
        ADBean bean = new ADBean();

        bean.setName(jsonObject.optString("name"));
        bean.setImage(jsonObject.optString("image"));
        bean.setUrl(jsonObject.optString("url"));
        bean.setStatisticsUrl(jsonObject.optString("statisticsUrl"));
        bean.setMd5(jsonObject.optString("md5"));

        return bean;
    }

}

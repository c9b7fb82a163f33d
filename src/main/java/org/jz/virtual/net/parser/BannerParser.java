/*
 * Parses the banner ad response into BannerADBean items. getDataArray uses strict getters, so a
 * reply missing "success", "timestamp", "state" or "list" throws. When state is 0, parseArray
 * first overwrites the cached banner list with an empty list. Every state then returns the parsed
 * array, which is empty when the server list is empty.
 */
package org.jz.virtual.net.parser;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jz.virtual.bean.BannerADBean;
import org.jz.virtual.utils.AesBase64Util;
import org.jz.virtual.utils.FileObjectCache;
import org.jz.virtual.utils.Logger;
import org.jz.virtual.utils.PreferenceUtils;

/**
 * Description : banner图所在
 */
public class BannerParser extends BaseParser {

    private static final String TAG = "SplashADParser";
    private int state;

    private static BannerParser INSTANCE = new BannerParser();

    /**
     * The constructor is public, so instances other than INSTANCE can exist, each with its own
     * timestamp and state.
     */
    public BannerParser() {
    }

    @Override
    public List<BannerADBean> parse(String content) throws JSONException {
        Logger.debug(TAG, "content:" + content);
        return super.parse(content);
    }

    @Override
    protected JSONArray getDataArray(String content) throws JSONException {
        if (TextUtils.isEmpty(content)) {
            return null;
        }

        JSONObject json = new JSONObject(content);
        if (!json.getBoolean("success")) {
            return null;
        }else {
            String data = json.optString("data");
            if (1 == json.optInt("encrypt")) {
                data = AesBase64Util.decrypt(data);
            }
            Logger.debug(TAG, "splashad dataJsonString = " + data);
            JSONObject dataJson = new JSONObject(data);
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
    protected List<BannerADBean> parseArray(JSONArray array) throws JSONException {
        if (state == 1) {//状态
            return super.parseArray(array);
        }

        if (state == BaseParser.STATE_NONE) {
            // Clears the cached banner list by saving an empty ArrayList under
            // BANNER_AD_BEAN_LIST_KEY before parsing.
            FileObjectCache.getInstance().saveObject(new ArrayList<>(), FileObjectCache.BANNER_AD_BEAN_LIST_KEY);

        }

        // With state 0 and an empty server list, getDataArray has returned null, so the result is
        // an empty list and the cache stays empty.
        return super.parseArray(array);
    }

    public static BannerParser getInstance() {
        return INSTANCE;
    }

    @Override
    public BannerADBean parseItem(String content) throws JSONException {
        return parseBannerAD(content);
    }

    @Override
    public void saveVersion(long timestamp) {
        Logger.info("foldingspace/banner","save Version"+timestamp);
        PreferenceUtils.putLong("timestamp_banner", timestamp);
    }

    /**
     * banner广告
     *
     * @param content
     * @return
     */
    public BannerADBean parseBannerAD(String content) throws JSONException {
        // Missing string fields become "" and a missing "type" becomes 0.
        JSONObject jsonObject = new JSONObject(content);
        BannerADBean bean = new BannerADBean();

        bean.setName(jsonObject.optString("name"));
        bean.setImage(jsonObject.optString("image"));
        bean.setUrl(jsonObject.optString("url"));
        bean.setStatisticsUrl(jsonObject.optString("statisticsUrl"));
        bean.setMd5(jsonObject.optString("md5"));
        bean.setType(jsonObject.optInt("type"));

        return bean;
    }

}

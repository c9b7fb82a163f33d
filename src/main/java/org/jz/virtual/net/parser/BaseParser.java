/*
 * A template for the server's list responses. The envelope holds "success", "encrypt" and "data",
 * where "data", decrypted when encrypt is 1, contains "timestamp" and "list". parse runs
 * getDataArray and then parseArray, which calls the subclass's parseItem on each element. The
 * timestamp stays in a field until saveTimestamp hands it to the subclass's saveVersion; parse
 * never stores it, so the caller decides when.
 */
package org.jz.virtual.net.parser;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jz.virtual.utils.AesBase64Util;
import org.jz.virtual.utils.Logger;

public abstract class BaseParser<T> {


    private static final String TAG = "LYBaseParser";
    /**
     * 表示数据无更新
     */
    public static final int STATE_NONE = 0;

    /**
     * 时间戳
     */
    protected long timestamp;

    /**
     * 解析json文件
     */
    public List<T> parse(String content) throws JSONException {
        JSONArray array = getDataArray(content);
        return parseArray(array);
    }

    /**
     * 将json数组转换成集合
     *
     * @param array
     * @return
     */
    protected List<T> parseArray(JSONArray array) throws JSONException {
        // A null array gives an empty list, never null. array.getString(i) yields each element's
        // JSON text, which parseItem parses again.
        List<T> items = new ArrayList<>();
        if (array != null) {
            int length = array.length();
            for (int i = 0; i < length; i++) {
                T item = parseItem(array.getString(i));
                items.add(item);
            }
        }

        return items;
    }

    /**
     * 从json中提取出数据数组
     *
     * @param content
     * @return
     */
    protected JSONArray getDataArray(String content) throws JSONException {
        if (TextUtils.isEmpty(content)) {
            return null;
        }

        JSONObject json = new JSONObject(content);
        // A missing or false "success" returns null, which parse turns into an empty list.
        if (!json.optBoolean("success")) {
            return null;
        }else {
            String data = json.optString("data");
            if (1 == json.optInt("encrypt")) {
                data = AesBase64Util.decrypt(data);
            }
            Logger.debug(TAG, "base dataJsonString:" + data);
            JSONObject dataJson = new JSONObject(data);
            timestamp = dataJson.optLong("timestamp");

            // optJSONArray gives null when "list" is absent or not an array, and that leads to the
            // same empty result.
            JSONArray list = dataJson.optJSONArray("list");
            if (list == null || list.length() <= 0) {
                return null;
            }
            return list;
        }

    }

    /**
     * 保存时间戳
     */
    public void saveTimestamp() {
        // Meaningful only after a parse. Before one, the field is still 0, and 0 is what gets
        // stored.
        saveVersion(timestamp);
    }

    /**
     * 解析json中一组数据中的一条
     *
     * @param content
     * @return
     */
    public abstract T parseItem(String content) throws JSONException;

    /**
     * 存储这系列json中的时间戳
     *
     * @param timestamp
     */
    public abstract void saveVersion(long timestamp);

}

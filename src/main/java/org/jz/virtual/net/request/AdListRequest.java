/*
 * Fetches the splash ad list with a GET and parses it through SplashAdParser. While still on
 * Volley's worker thread, it replaces the cached ad list, clears the ad cache and then saves the
 * parser's timestamp. After delivery, its own listener passes a non-empty list to AdPreloadThread,
 * which fetches the images. Errors only reach BaseRequest's shared logging listener.
 */
package org.jz.virtual.net.request;

import com.android.volley.Response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.jz.virtual.bean.ADBean;
import org.jz.virtual.net.parser.SplashAdParser;
import org.jz.virtual.utils.AdCacheCleaner;
import org.jz.virtual.utils.FileObjectCache;

public class AdListRequest extends BaseRequest<List<ADBean>> {

    /**
     * Callers cannot supply a listener here. A null or empty list starts no preload thread.
     */
    private Response.Listener<List<ADBean>> listener = new Response.Listener<List<ADBean>>() {
        @Override
        public void onResponse(List<ADBean> response) {
            if (response != null && !response.isEmpty()) {
                new AdPreloadThread(response).start();
            }
        }
    };

    public AdListRequest(RequestParams params) {
        super(Method.GET, params.buildUrl(), errorListener);
    }

    @Override
    public Priority getPriority() {
        return Priority.NORMAL;
    }

    @Override
    protected void onParsed(List<ADBean> list) {
        handleAds(list);
    }

    @Override
    protected List<ADBean> parseJson(String body) {
        return parseBody(body);
    }

    /**
     * Returns null when the parser throws JSONException, and BaseRequest turns that into a
     * ParseError. An empty list still counts as a success, so the timestamp is saved even though
     * nothing is cached.
     */
    protected List<ADBean> parseBody(String body) {
        List<ADBean> list = null;
        try {
            list = SplashAdParser.getInstance().parse(body);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    protected void handleAds(List<ADBean> list) {
        if (list != null && !list.isEmpty()) {
            // The empty list is written first and then replaced by the new list under the same
            // key.
            clearAdCache();
            saveAds(list);
        }
    }

    private void clearAdCache() {
        FileObjectCache.getInstance().saveObject(new ArrayList<ADBean>(), FileObjectCache.AD_BEAN_LIST_KEY);
        AdCacheCleaner.clearCache();
    }

    private void saveAds(List<ADBean> list) {
        FileObjectCache.getInstance().saveObject(list, FileObjectCache.AD_BEAN_LIST_KEY);
    }

    @Override
    protected void clearServerCache() {
        SplashAdParser.getInstance().saveTimestamp();
    }

    @Override
    protected Response.Listener<List<ADBean>> getListener() {
        return listener;
    }
}

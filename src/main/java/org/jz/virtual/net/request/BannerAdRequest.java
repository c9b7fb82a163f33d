/*
 * Fetches banner ads with a GET and parses them through BannerParser. On the worker thread, it
 * stores a non-empty list in FileObjectCache under the banner key, before the parser timestamp is
 * saved and the caller's listener gets the list. Unlike the splash ads, no image cache is cleared
 * and no images are preloaded.
 */
package org.jz.virtual.net.request;

import com.android.volley.Response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.jz.virtual.bean.BannerADBean;
import org.jz.virtual.net.parser.BannerParser;
import org.jz.virtual.utils.FileObjectCache;

public class BannerAdRequest extends BaseRequest<List<BannerADBean>> {

    private Response.Listener<List<BannerADBean>> listener;

    /**
     * Errors go to BaseRequest's shared logging listener, so the caller only hears about
     * successful parses.
     */
    public BannerAdRequest(RequestParams params, Response.Listener<List<BannerADBean>> listener) {
        super(Method.GET, params.buildUrl(), errorListener);
        this.listener = listener;
    }

    @Override
    public Priority getPriority() {
        return Priority.NORMAL;
    }

    @Override
    protected void onParsed(List<BannerADBean> list) {
        handleBanners(list);
    }

    @Override
    protected List<BannerADBean> parseJson(String body) {
        return parseBody(body);
    }

    /**
     * A JSONException gives null and so a ParseError. An empty list is a success that leaves the
     * cached banners untouched but still saves the timestamp.
     */
    protected List<BannerADBean> parseBody(String body) {
        List<BannerADBean> list = null;
        try {
            list = BannerParser.getInstance().parse(body);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    protected void handleBanners(List<BannerADBean> list) {
        if (list != null && !list.isEmpty()) {
            // Writes an empty list under the banner key and then the new list. Both writes finish
            // on the worker thread before delivery, so the listener already sees the updated
            // cache.
            cacheEmptyBanners();
            saveBanners(list);
        }
    }

    private void cacheEmptyBanners() {
        FileObjectCache.getInstance().saveObject(new ArrayList<BannerADBean>(), FileObjectCache.BANNER_AD_BEAN_LIST_KEY);
    }

    private void saveBanners(List<BannerADBean> list) {
        FileObjectCache.getInstance().saveObject(list, FileObjectCache.BANNER_AD_BEAN_LIST_KEY);
    }

    @Override
    protected void clearServerCache() {
        BannerParser.getInstance().saveTimestamp();
    }

    private Response.Listener<List<BannerADBean>> emptyListener = new Response.Listener<List<BannerADBean>>() {
        @Override
        public void onResponse(List<BannerADBean> response) {
            if (response != null && response.isEmpty()) {
            }
        }
    };

    @Override
    protected Response.Listener<List<BannerADBean>> getListener() {
        return listener;
    }
}

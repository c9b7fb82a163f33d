/*
 * Posts one open-app statistic. The encrypted params go in the url and the extras form the POST
 * body. A body that passes BaseRequest's check is reduced to its success flag, and the server
 * timestamp is kept for clearServerCache to store. On delivery, a false result appends the bean to
 * the open-app list in FileObjectCache, which OpenAppCacheRequest later resends and clears.
 */
package org.jz.virtual.net.request;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;
import org.jz.virtual.bean.StatisticsBean;
import org.jz.virtual.utils.FileObjectCache;
import org.jz.virtual.utils.Logger;
import org.jz.virtual.utils.PreferenceUtils;

public class OpenAppStatisticsRequest  extends BaseRequest<Boolean> {

    protected StatisticsBean bean;
    /**
     * Set by parseBody on the worker thread and read by clearServerCache right after, within the
     * same parse.
     */
    protected long timestamp;
    protected RequestParams params;

    public OpenAppStatisticsRequest(StatisticsBean bean,
            RequestParams params,
            Response.ErrorListener errorListener) {
        super(Method.POST, params.buildUrl(), errorListener);
        this.bean = bean;
        this.params = params;
    }

    @Override
    public Priority getPriority() {
        return Priority.HIGH;
    }

    @Override
    protected Boolean parseJson(String body) {
        return parseBody(body);
    }

    /**
     * Only reached after BaseRequest's success check has passed. Returns the success field, so a
     * body with only message "Success" yields false. A missing timestamp is stored as 0 because
     * optLong defaults to it. The result is never null, so this parser never causes a ParseError.
     */
    protected Boolean parseBody(String body) {
        Logger.debug("statisticsTag", "parse openApk: " + body);

        boolean result = false;
        try {
            JSONObject jsonObject = new JSONObject(body);
            timestamp = jsonObject.optLong("timestamp");
            result = jsonObject.optBoolean("success");
        } catch (Exception ignored) {

        }
        return result;
    }

    /**
     * Runs for every delivered result, true or false, because a Boolean result is never null.
     */
    @Override
    protected void clearServerCache() {
        // 1.将timestamp存下来
        PreferenceUtils.putLong("timestamp_statistics_open_app", timestamp);
    }

    protected Response.Listener<Boolean> listener = new Response.Listener<Boolean>() {
        @Override
        public void onResponse(Boolean response) {
            handleResult(response);
        }

        // On false, the bean goes after any beans already cached under the open-app key, keeping
        // their order. For example, a cache of two beans becomes three. Network errors go only to
        // the constructor's error listener and never reach this method.
        public void handleResult(Boolean response) {
            if (response) {
                Logger.debug("statisticsTag", "onResponse openApk online: " + response);
            } else {
                Logger.debug("statisticsTag", "onResponse openApk online: " + bean);
                ArrayList<StatisticsBean> lists = new ArrayList<StatisticsBean>();
                ArrayList<StatisticsBean> cacheLists = (ArrayList<StatisticsBean>) FileObjectCache.getInstance().loadObject("key_statistics_cache_open_app");
                if (cacheLists != null && cacheLists.size() > 0) {
                    lists.addAll(cacheLists);
                    lists.add(bean);
                } else {
                    lists.add(bean);
                }
                FileObjectCache.getInstance().saveObject(lists, "key_statistics_cache_open_app");
            }
        }
    };

    @Override
    protected Response.Listener<Boolean> getListener() {
        return listener;
    }

    /**
     * Volley sends these as the form-encoded POST body. They are the unencrypted extras from
     * RequestParams, while the encrypted params travel in the url.
     */
    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        if(params == null){
            return super.getParams();
        }else{
            return params.getExtraParams();
        }
    }
}

/*
 * Resends cached open-app statistics with the parent's POST url, body and parsing, but swaps the
 * delivery listener. A true result empties the cached list under the open-app key. A false result
 * leaves the list in place.
 */
package org.jz.virtual.net.request;

import com.android.volley.Response;

import java.util.ArrayList;

import org.jz.virtual.bean.StatisticsBean;
import org.jz.virtual.utils.FileObjectCache;
import org.jz.virtual.utils.Logger;

public class OpenAppCacheRequest extends OpenAppStatisticsRequest {

    public OpenAppCacheRequest(StatisticsBean bean,
            RequestParams params,
            Response.ErrorListener errorListener) {
        super(bean, params, errorListener);
    }

    /**
     * BaseRequest reads getListener only at delivery, after construction, so this field is already
     * initialized by then.
     */
    protected Response.Listener<Boolean> offlineListener = new Response.Listener<Boolean>() {
        @Override
        public void onResponse(Boolean response) {
            handleResult(response);
        }

        public void handleResult(Boolean response) {
            Logger.debug("statisticsTag", "onResponse openApk offline response: " + response);
            if (response) {
                FileObjectCache.getInstance().saveObject(new ArrayList<StatisticsBean>(), "key_statistics_cache_open_app");
            }
        }
    };

    @Override
    protected Response.Listener<Boolean> getListener() {
        return offlineListener;
    }
}

/*
 * Resends cached start-up statistics with the parent's POST url, body and parsing, but swaps the
 * delivery listener. A true result empties the cached list under the start-up key. A false result
 * keeps the cached beans for a later attempt.
 */
package org.jz.virtual.net.request;

import com.android.volley.Response;

import java.util.ArrayList;

import org.jz.virtual.bean.StatisticsBean;
import org.jz.virtual.utils.FileObjectCache;
import org.jz.virtual.utils.Logger;

public class StartUpCacheRequest extends StartUpStatisticsRequest {
    
    /**
     * BaseRequest calls getListener only at delivery, after the constructor has run, so this field
     * is set by then.
     */
    protected Response.Listener<Boolean> offlineListener = new Response.Listener<Boolean>() {
        @Override
        public void onResponse(Boolean response) {
            handleResult(response);
        }

        public void handleResult(Boolean response) {
            Logger.debug("statisticsTag", "onResponse startUp offline response: " + response);
            if (response) {
                FileObjectCache.getInstance().saveObject(new ArrayList<StatisticsBean>(), "key_statistics_cache_start_up");
            }
        }
    };

    public StartUpCacheRequest(StatisticsBean bean,
                               RequestParams params,
                               Response.ErrorListener errorListener) {
        super(bean, params, errorListener);
    }

    @Override
    protected Response.Listener<Boolean> getListener() {
        return offlineListener;
    }
}

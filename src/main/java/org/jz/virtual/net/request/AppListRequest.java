/*
 * Fetches the app list with a GET. On a non-empty result, it inserts each app through
 * AppInfoService while still on Volley's worker thread, before the parser timestamp is saved and
 * the caller's listener gets the list. The wifiOnly flag chosen at construction selects the
 * AppListAdParser instance used for both parsing and the timestamp. It also decides whether apps
 * marked for wifi are filtered out.
 */
package org.jz.virtual.net.request;

import com.android.volley.Request;
import com.android.volley.Response;

import java.util.List;

import org.json.JSONException;
import org.elrerel.virtual.SpaceApp;
import org.jz.virtual.bean.AppInfo;
import org.jz.virtual.network.NetworkChecker;
import org.jz.virtual.db.manager.AppInfoService;
import org.jz.virtual.net.parser.AppListAdParser;

public class AppListRequest extends BaseRequest<List<AppInfo>> {

    /**
     * Fixed for the life of the request. parseBody and clearServerCache therefore always ask for
     * the same parser instance.
     */
    private boolean wifiOnly = false;

    private Response.Listener<List<AppInfo>> listener;

    public AppListRequest(RequestParams params, Response.Listener<List<AppInfo>> listener,
            Response.ErrorListener errorListener, boolean wifiOnly) {
        super(Request.Method.GET, params.buildUrl(), errorListener);
        this.listener = listener;
        this.wifiOnly = wifiOnly;
    }

    @Override
    public Priority getPriority() {
        return Priority.NORMAL;
    }

    @Override
    protected void onParsed(List<AppInfo> list) {
        handleAppList(list);
    }

    @Override
    protected List<AppInfo> parseJson(String body) {
        return parseBody(body);
    }

    /**
     * A JSONException gives null, which BaseRequest reports as a ParseError. An empty list is
     * delivered as a success, but nothing is stored.
     */
    protected List<AppInfo> parseBody(String body) {
        List<AppInfo> list = null;
        try {
            list = AppListAdParser.getInstance(wifiOnly).parse(body);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    protected void handleAppList(List<AppInfo> list) {
        if (list != null && !list.isEmpty()) {
            clearLocalCache();
            saveAppsLocally(list);
        }
    }

    private void clearLocalCache() {
    }

    private void saveAppsLocally(List<AppInfo> list) {
        // An app is always inserted when wifiOnly is false or when its wifiable is not 0. The wifi
        // state is queried once for each app that needs the check.
        for (AppInfo appInfo : list) {
            // Wifi-only apps are skipped while the device is off wifi
            if (wifiOnly && appInfo.wifiable == 0) {
                if (!NetworkChecker.getInstance().isWifiConnected(SpaceApp.getInstance())) {
                    continue;
                }
            }
            AppInfoService.getInstance().insertApp(appInfo);
        }
    }

    @Override
    protected void clearServerCache() {
        AppListAdParser.getInstance(wifiOnly).saveTimestamp();
    }

    private Response.Listener<List<AppInfo>> emptyListener = new Response.Listener<List<AppInfo>>() {
        @Override
        public void onResponse(List<AppInfo> response) {
            if (response != null && response.isEmpty()) {
            }
        }
    };

    @Override
    protected Response.Listener<List<AppInfo>> getListener() {
        return listener;
    }
}

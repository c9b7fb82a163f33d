/*
 * Queries the upgrade endpoint with a high-priority GET and reduces the parsed list to a single
 * AppUpItem, its first entry. The UpgradeCallBack set on this request is pushed into the shared
 * AppUpParser just before parsing. The parser's timestamp is saved after every non-null result.
 */
package org.jz.virtual.net.request;

import com.android.volley.Request;
import com.android.volley.Response;

import java.util.List;

import org.json.JSONException;
import org.jz.virtual.bean.AppUpItem;
import org.jz.virtual.net.parser.AppUpParser;
import org.jz.virtual.upgrade.UpgradeCallBack;

public class AppUpgradeRequest extends BaseRequest<AppUpItem> {

    private Response.Listener<AppUpItem> listener;
    private UpgradeCallBack callback;

    public AppUpgradeRequest(RequestParams params, Response.Listener<AppUpItem> listener, Response.ErrorListener errorListener) {
        super(Request.Method.GET, params.buildUrl(), errorListener);
        this.listener = listener;
    }

    @Override
    public Priority getPriority() {
        return Priority.HIGH;
    }

    @Override
    protected void onParsed(AppUpItem appUpItem) {
        handleUpdate(appUpItem);
    }

    @Override
    protected AppUpItem parseJson(String body) {
        return parseBody(body);
    }

    /**
     * setCallback must be called before the queue parses the response; otherwise null is handed to
     * the singleton parser. An empty list or a JSONException returns null, which BaseRequest
     * reports as a ParseError.
     */
    protected AppUpItem parseBody(String body) {
        try {
            AppUpParser.getInstance().setCallback(callback);
            List<AppUpItem> list = AppUpParser.getInstance().parse(body);
            if (list != null && !list.isEmpty()) {
                // Entries after the first are ignored.
                return list.get(0);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onSaved(AppUpItem appUpItem) {
        saveUpdate(appUpItem);
    }

    protected void handleUpdate(AppUpItem appUpItem) {

    }

    protected void saveUpdate(AppUpItem appUpItem) {
    }

    @Override
    protected void clearServerCache() {
        AppUpParser.getInstance().saveTimestamp();
    }

    @Override
    protected Response.Listener<AppUpItem> getListener() {
        return listener;
    }

    /**
     * Stored only on this request. It reaches the parser when the response is parsed, not at this
     * call.
     */
    public void setCallback(UpgradeCallBack callback) {
        this.callback = callback;
    }
}

/*
 * Common base for the JSON API requests. It decodes the response body, checks the server's success
 * marker and lets the subclass parse the body. It then runs the subclass hooks onParsed, onSaved
 * and clearServerCache, in that order, on Volley's worker thread before delivery. A null parse
 * result becomes a ParseError and none of the hooks run. Delivery asks getListener for the
 * listener at that moment, so each subclass decides it by override.
 */
package org.jz.virtual.net.request;

import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;
import org.jz.virtual.utils.Logger;

public abstract class BaseRequest<T> extends Request<T> {

    private static final String logTag = "LYBaseRequest";

    // Most recently constructed request url, reported by the shared error listener
    private static String requestUrl;
    private static final int maxRetries = 1;

    public BaseRequest(int method, String url, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        requestUrl = url;
        // Volley's DefaultRetryPolicy allows one retry, so a request is tried at most twice. The
        // second timeout grows by the default multiplier: 25000 + 25000 × 1 = 50000 ms.
        setRetryPolicy(new DefaultRetryPolicy(25000,
                maxRetries, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    /**
     * Passed in by subclasses that take no error listener from callers. It only logs and notifies
     * nobody.
     */
    protected static Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            Logger.debug(logTag, "error msg: " + volleyError.toString() + "|url:"+requestUrl);
        }
    };

    @Override
    protected void deliverResponse(T response) {
        Response.Listener<T> listener = getListener();
        // A null listener means the result is dropped silently after the hooks have already run.
        if (listener != null) {
            listener.onResponse(response);
        }
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse networkResponse) {
        // Runs on a Volley worker thread, so the subclass hooks below do their disk and database
        // writes off the main thread.
        String body = decodeBody(networkResponse);
        T data = parseBody(body);
        Response<T> response;
        if (data == null) {
            response = Response.error(new ParseError(networkResponse));
        } else {
            // The order matters to subclasses. Caches are written in onParsed and onSaved before
            // clearServerCache records the timestamp, and all three finish before any listener is
            // called.
            onParsed(data);
            onSaved(data);
            clearServerCache();
            response = Response.success(data, HttpHeaderParser.parseCacheHeaders(networkResponse));
        }
        return response;
    }

    private String decodeBody(NetworkResponse networkResponse) {
        String body = "";
        if (networkResponse != null && networkResponse.data != null) {
            try {
                // The charset comes from the response headers. If Java does not support that
                // charset, the platform default charset is used.
                body = new String(networkResponse.data, HttpHeaderParser.parseCharset(networkResponse.headers));
            } catch (UnsupportedEncodingException uee) {
                body = new String(networkResponse.data);
            }
        }
        return body;
    }

    private T parseBody(String body) {
        T data = null;
        Logger.debug(logTag, "Request url: " + getUrl() + " Do parse json: " + body);
        if (TextUtils.isEmpty(body)) {
            Logger.warn(logTag, "not receive the response data");
        } else if (!isSuccess(body)) {
            Logger.warn(logTag, "receive the response not success");
        } else {
            data = parseJson(body);
        }
        return data;
    }

    private boolean isSuccess(String body) {
        boolean result = false;
        try {
            JSONObject jsonObject = new JSONObject(body);
            // For example, {"success":true} or {"message":"Success"} passes, but
            // {"success":false,"message":"ok"} does not. The message comparison is case-sensitive.
            if (jsonObject.optBoolean("success")
                    || jsonObject.optString("message").equals("Success")) {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    protected void onParsed(T result) {

    }

    protected void onSaved(T result) {

    }

    protected abstract void clearServerCache();
    protected abstract Response.Listener<T> getListener();

    protected abstract T parseJson(String body);
}

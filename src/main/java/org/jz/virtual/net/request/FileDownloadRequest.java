/*
 * Downloads a url as raw bytes with a GET. When Volley delivers the bytes, it writes them to
 * savePath and reports the saved File, or an error string, to an optional DownloadCallback.
 * Parsing leaves the body as it is, and the file write happens in deliverResponse on the delivery
 * thread. Errors are logged by a private static listener and also forwarded to the callback.
 */
package org.jz.virtual.net.request;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.jz.virtual.utils.Logger;

public class FileDownloadRequest extends Request<byte[]> {
    private static final String logTag = "SplashADDownloadRequest";
    private String filePath;
    private boolean keepExisting;
    private DownloadCallback callback;
    private static Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            Logger.debug(logTag, "onErrorResponse : " + volleyError.toString());
        }
    };

    /**
     * savePath is used as given. Its parent directory must already exist, or opening the stream
     * fails and is reported through onDownloadFailed.
     */
    public FileDownloadRequest(boolean keepExisting, String url, String savePath, DownloadCallback callback) {
        super(Method.GET, url, errorListener);
        this.keepExisting = keepExisting;
        this.filePath = savePath;
        this.callback = callback;
    }

    private void notifySuccess(File file) {
        if (callback != null) {
            callback.onDownloaded(file);
        }
        if (keepExisting) {
        }
        Logger.debug(logTag, "save file: " + (file == null ? "null" : file.toString()));
    }

    private void notifyFailure(String error) {
        if (callback != null) {
            callback.onDownloadFailed(error);
        }
        Logger.debug(logTag, "deliverFailed: " + error);
    }

    @Override
    public void deliverError(VolleyError error) {
        // The super call passes the error to the logging listener first. The callback is told
        // afterwards, with the error's toString.
        super.deliverError(error);
        notifyFailure(error.toString());
    }

    @Override
    protected void deliverResponse(byte[] bytes) {
        onDataReceived(bytes);
    }

    /**
     * Subclasses can override this to handle the bytes differently. The default passes them to the
     * file-writing listener below.
     */
    protected void onDataReceived(byte[] bytes) {
        listener.onResponse(bytes);
    }

    private Response.Listener<byte[]> listener = new Response.Listener<byte[]>() {
        @Override
        public void onResponse(byte[] bytes) {
            saveToFile(bytes);
        }

        // FileOutputStream without append replaces any existing file at the path. Any exception,
        // including one from a null array or from close, reaches the catch and is reported as a
        // failure instead of a success.
        private void saveToFile(byte[] bytes) {
            try {
                File file = new File(filePath);
                InputStream is = new ByteArrayInputStream(bytes);
                OutputStream os = new FileOutputStream(file);
                try {
                    byte[] buffer = new byte[1024];
                    int length;
                    // Copies in 1024-byte chunks. For example, a 2500-byte body takes reads of
                    // 1024, 1024 and 452 before read returns -1.
                    while ((length = is.read(buffer)) != -1) {
                        os.write(buffer, 0, length);
                    }
                    os.flush();
                } finally {
                    os.close();
                }
                notifySuccess(file);
            } catch (Exception e) {
                notifyFailure(e.toString());
            }
        }
    };

    @Override
    protected Response<byte[]> parseNetworkResponse(NetworkResponse networkResponse) {
        // Any body Volley hands over is accepted as-is, with cache headers taken from the
        // response.
        return Response.success(networkResponse.data, HttpHeaderParser.parseCacheHeaders(networkResponse));
    }

    public interface DownloadCallback {
        void onDownloaded(File file);
        void onDownloadFailed(String error);
    }
}

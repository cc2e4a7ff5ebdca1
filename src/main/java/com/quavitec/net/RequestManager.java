package com.quavitec.net;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.Volley;
import com.quavitec.common.BaseApplication;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Owns the one Volley queue, created on first use from the application context, and the running
 * downloads, and cancels either by tag.
 */
public final class RequestManager {

    private static RequestQueue queue;
    private static final List<RequestBuilder> downloads = new ArrayList<>();

    private RequestManager() { }

    static synchronized RequestQueue getQueue() {
        if (queue == null)
            queue = Volley.newRequestQueue(BaseApplication.getInstance().getApplicationContext());
        return queue;
    }

    static void addDownload(RequestBuilder download) {
        synchronized (downloads) {
            downloads.add(download);
        }
    }

    static void removeDownload(RequestBuilder download) {
        synchronized (downloads) {
            downloads.remove(download);
        }
    }

    /**
     * Cancels the requests and downloads whose tag equals tag (an Integer code matches an equal
     * int); their callbacks are not called.
     */
    public static void cancel(final Object tag) {
        if (tag == null)
            return;
        synchronized (RequestManager.class) {
            if (queue != null) {
                queue.cancelAll(new RequestQueue.RequestFilter() {
                    @Override
                    public boolean apply(Request<?> request) {
                        return tag.equals(request.getTag());
                    }
                });
            }
        }
        synchronized (downloads) {
            for (Iterator<RequestBuilder> it = downloads.iterator(); it.hasNext(); ) {
                RequestBuilder download = it.next();
                if (tag.equals(download.tag)) {
                    download.cancelled = true;
                    it.remove();
                }
            }
        }
    }

    /**
     * The body of an error response in its charset (UTF-8 by default), or "" when there is none.
     */
    public static String parseError(NetworkResponse response) {
        if (response == null || response.data == null)
            return "";
        try {
            return new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }
}

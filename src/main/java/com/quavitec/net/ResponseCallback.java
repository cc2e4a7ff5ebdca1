package com.quavitec.net;

import com.android.volley.VolleyError;

/**
 * Receives the outcome of a request on the main thread.
 */
public interface ResponseCallback {

    /**
     * The raw body of a successful (2xx) response, whatever its JSON says.
     *
     * @param response    the body text
     * @param requestCode the code the request was sent with
     * @param params      the parameters sent
     * @param args        the arguments given to {@link RequestBuilder#setArgs(Object...)}
     */
    void onResponse(String response, int requestCode, ParamMap params, Object... args);

    /**
     * A failed request: no connection, a timeout, or a non-2xx status
     * ({@link VolleyError#networkResponse} then holds the response).
     */
    void onError(VolleyError error, int requestCode, ParamMap params, Object... args);
}

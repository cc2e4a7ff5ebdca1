package com.quavitec.net;

import android.util.Base64;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.quavitec.net.UploadFiles.RequestParam;
import com.quavitec.utils.ThreadUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Map;
import java.util.UUID;

/**
 * Sends one HTTP request through the shared Volley queue, or downloads one file, and reports to
 * its callback on the main thread. Method 0 (GET) appends the parameters to the URL; method 1
 * (POST) sends them form-encoded, or as multipart/form-data when there are files. Null
 * parameter values are not sent. Requests carry their tag, so {@link #cancel(Object)} can stop
 * them.
 */
public class RequestBuilder {

    /**
     * Receives the progress of a download on the main thread.
     */
    public interface DownloadListener {

        void onDownloadStart();

        /**
         * @param params {url, extra, bytes so far (Long), total bytes (Long)}
         */
        void onDownloadProgress(Object[] params);

        void onDownloadComplete(String filePath, Object extra);

        void onDownloadFailed();
    }

    final Object tag;
    private final ResponseCallback callback;
    private Object[] args;
    private DownloadListener listener;
    private File target;
    volatile boolean cancelled;

    private RequestBuilder(Object tag, ResponseCallback callback) {
        this.tag = tag;
        this.callback = callback;
    }

    /**
     * @param tag      what {@link #cancel(Object)} finds the request by
     * @param callback receives the response or the error
     */
    public static RequestBuilder create(Object tag, ResponseCallback callback) {
        return new RequestBuilder(tag, callback);
    }

    /**
     * Same as {@link RequestManager#cancel(Object)}.
     */
    public static void cancel(Object tag) {
        RequestManager.cancel(tag);
    }

    /**
     * The arguments handed back to the callback unchanged.
     */
    public RequestBuilder setArgs(Object... args) {
        this.args = args;
        return this;
    }

    /**
     * Posts params with request code 0.
     */
    public void request(String url, ParamMap params) {
        send(url, params, 0);
    }

    /**
     * Posts params (which may be null) without files.
     */
    public void send(String url, ParamMap params, int requestCode) {
        send(url, Request.Method.POST, params, null, requestCode);
    }

    /**
     * Sends the request.
     *
     * @param method Volley's method: 0 GET, 1 POST
     * @param params the text parameters, or null
     * @param files  the file parts, or null; a {@link Base64Map} sends them as Base64 form fields
     */
    public void send(String url, int method, final ParamMap params, Map<String, RequestParam> files, final int requestCode) {
        if (method == Request.Method.GET && params != null && !params.isEmpty())
            url += (url.contains("?") ? "&" : "?") + encode(params);
        Call call = new Call(method, url, params, files, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                callback.onResponse(response, requestCode, params, args);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onError(error, requestCode, params, args);
            }
        });
        call.setTag(tag);
        call.setShouldCache(false);
        // No retries: a POST that timed out may still have been applied.
        call.setRetryPolicy(new DefaultRetryPolicy(15000, 0, 1f));
        RequestManager.getQueue().add(call);
    }

    /**
     * Prepares a download into target; {@link #start(String, Object)} runs it. A failure is
     * reported to the listener and, as an error with request code 0, to the callback.
     */
    public static RequestBuilder download(Object tag, ResponseCallback callback, DownloadListener listener, File target) {
        RequestBuilder builder = new RequestBuilder(tag, callback);
        builder.listener = listener;
        builder.target = target;
        return builder;
    }

    /**
     * Starts the download on a worker thread; extra comes back with the progress and the result.
     */
    public void start(final String url, final Object extra) {
        RequestManager.addDownload(this);
        listener.onDownloadStart();
        new Thread(new Runnable() {
            @Override
            public void run() {
                fetch(url, extra);
            }
        }, "download").start();
    }

    private void fetch(final String url, final Object extra) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            if (connection.getResponseCode() / 100 != 2)
                throw new IOException("HTTP " + connection.getResponseCode());
            long total = connection.getContentLength();
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(target);
            try {
                byte[] buffer = new byte[8192];
                long done = 0;
                long percent = -1;
                int n;
                while (!cancelled && (n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    // Progress is reported once per percent, and only when the size is known.
                    if (total > 0 && done * 100 / total != percent) {
                        percent = done * 100 / total;
                        final Object[] progress = {url, extra, done, total};
                        deliver(new Runnable() {
                            @Override
                            public void run() {
                                listener.onDownloadProgress(progress);
                            }
                        });
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            if (cancelled) {
                target.delete();
                return;
            }
            deliver(new Runnable() {
                @Override
                public void run() {
                    listener.onDownloadComplete(target.getAbsolutePath(), extra);
                }
            });
        } catch (final IOException e) {
            target.delete();
            deliver(new Runnable() {
                @Override
                public void run() {
                    listener.onDownloadFailed();
                    callback.onError(new VolleyError(e), 0, null, extra);
                }
            });
        } finally {
            if (connection != null)
                connection.disconnect();
            RequestManager.removeDownload(this);
        }
    }

    /**
     * Runs task on the main thread unless the download has been cancelled by then.
     */
    private void deliver(final Runnable task) {
        ThreadUtils.post(new Runnable() {
            @Override
            public void run() {
                if (!cancelled)
                    task.run();
            }
        });
    }

    /**
     * The non-null entries, URL-encoded in UTF-8 as key=value pairs joined by "&".
     */
    private static String encode(Map<String, String> params) {
        StringBuilder text = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (entry.getKey() == null || entry.getValue() == null)
                    continue;
                if (text.length() > 0)
                    text.append('&');
                text.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return text.toString();
    }

    /**
     * A request whose body is built when Volley sends it, on a network thread, and whose response
     * is decoded in its charset, UTF-8 by default.
     */
    private static class Call extends Request<String> {

        private final ParamMap params;
        private final Map<String, RequestParam> files;
        private final Response.Listener<String> listener;
        private final String boundary = "----" + UUID.randomUUID().toString().replace("-", "");

        Call(int method, String url, ParamMap params, Map<String, RequestParam> files, Response.Listener<String> listener, Response.ErrorListener errorListener) {
            super(method, url, errorListener);
            this.params = params;
            this.files = files;
            this.listener = listener;
        }

        private boolean isMultipart() {
            return files != null && !files.isEmpty() && !(files instanceof Base64Map);
        }

        @Override
        public String getBodyContentType() {
            return isMultipart() ? "multipart/form-data; boundary=" + boundary : "application/x-www-form-urlencoded; charset=UTF-8";
        }

        @Override
        public byte[] getBody() {
            try {
                if (!isMultipart()) {
                    ParamMap fields = new ParamMap();
                    if (params != null)
                        fields.putAll(params);
                    if (files != null) {
                        for (String key : keys(files)) {
                            byte[] data = files.get(key).read();
                            if (data != null)
                                fields.put(key, Base64.encodeToString(data, Base64.NO_WRAP));
                        }
                    }
                    return encode(fields).getBytes("UTF-8");
                }
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                if (params != null) {
                    for (Map.Entry<String, String> entry : params.entrySet()) {
                        if (entry.getValue() != null)
                            write(body, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n\r\n" + entry.getValue() + "\r\n");
                    }
                }
                for (String key : keys(files)) {
                    RequestParam file = files.get(key);
                    byte[] data = file.read();
                    if (data == null)
                        continue;
                    String type = URLConnection.guessContentTypeFromStream(new ByteArrayInputStream(data));
                    if (type == null)
                        type = URLConnection.guessContentTypeFromName(file.path);
                    write(body, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + key + "\"; filename=\"" + new File(file.path).getName()
                            + "\"\r\nContent-Type: " + (type == null ? "application/octet-stream" : type) + "\r\n\r\n");
                    body.write(data);
                    write(body, "\r\n");
                }
                write(body, "--" + boundary + "--\r\n");
                return body.toByteArray();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }

        private static Iterable<String> keys(Map<String, RequestParam> files) {
            return files instanceof UploadFiles ? ((UploadFiles) files).order : files.keySet();
        }

        private static void write(ByteArrayOutputStream body, String text) throws IOException {
            body.write(text.getBytes("UTF-8"));
        }

        @Override
        protected Response<String> parseNetworkResponse(NetworkResponse response) {
            try {
                String text = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
                return Response.success(text, HttpHeaderParser.parseCacheHeaders(response));
            } catch (UnsupportedEncodingException e) {
                return Response.error(new VolleyError(e));
            }
        }

        @Override
        protected void deliverResponse(String response) {
            listener.onResponse(response);
        }
    }
}

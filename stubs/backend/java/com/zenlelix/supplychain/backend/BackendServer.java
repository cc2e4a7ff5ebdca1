// Stand-in for the app's backend server: the HTTP server on 127.0.0.1 that answers /weiliapi/<name> and serves uploads.
package com.zenlelix.supplychain.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The app's backend, stood in: {@code base_url/weiliapi/<name>?apikey=..} answered from an
 * in-memory {@link Store} in the envelope {@code {code, status, msg, result}}, uploads served
 * back under {@code /uploads/}, placeholder art under {@code /static/} and the web pages the app
 * opens under {@code /mobile/}. Start it with {@link #start(int)}, or alone with {@link #main}.
 */
public final class BackendServer implements HttpHandler {

    /** The port of the manifest's base_url. */
    public static final int DEFAULT_PORT = 18866;
    /** Endpoints whose image paths stay relative: the app puts base_url in front itself. */
    private static final Set<String> RELATIVE = new HashSet<>(Arrays.asList("postMessageList", "supplyOrBuyRecommend",
            "listPostImage", "getAppVersion"));

    /** A failed call: its code and the message the app shows. */
    static final class Fail extends RuntimeException {
        final String code;

        Fail(String code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** A whole answer, sent as it is. */
    static final class Env extends LinkedHashMap<String, Object> {
    }

    private final Store store = new Store();
    private final Map<String, Object[]> routes = new HashMap<>();
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final HttpServer http;
    private final ExecutorService pool;
    private final InfoApi info;

    private BackendServer(int port, final boolean daemon) throws IOException {
        info = new InfoApi(store);
        for (Object api : new Object[]{new AccountApi(store), new PostApi(store), info})
            for (Method m : api.getClass().getDeclaredMethods())
                if (Modifier.isPublic(m.getModifiers()) && Arrays.equals(m.getParameterTypes(), new Class<?>[]{Req.class}))
                    routes.put(m.getName().replace("_", ""), new Object[]{api, m});
        pool = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "backend-stand-in");
                t.setDaemon(daemon);
                return t;
            }
        });
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.createContext("/", this);
        http.setExecutor(pool);
        http.start();
    }

    /** Starts a server on 127.0.0.1 at that port (0 = any free port) with an empty store. */
    public static BackendServer start(int port) throws IOException {
        return new BackendServer(port, true);
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** Forgets all that the app wrote (users, posts, uploads, ...); reference data stays. */
    public void reset() {
        synchronized (store) {
            store.reset();
        }
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** What the server holds, for tests: {@code store().table("post").all()}. */
    public Store store() {
        return store;
    }

    /** Runs the server alone: {@code java ... BackendServer [port]}. */
    public static void main(String[] args) throws IOException, InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        new BackendServer(port, false);
        System.out.println("Backend stand-in on http://127.0.0.1:" + port + "/weiliapi/");
    }

    static Fail fail(String msg) {
        return new Fail("400", msg);
    }

    static Env env(String code, Object msg) {
        Env e = new Env();
        e.put("code", code);
        e.put("status", code);
        e.put("msg", msg);
        return e;
    }

    /** Success with a message to show and a result. */
    static Env ok(String msg, Object result) {
        Env e = env("200", msg);
        e.put("result", result);
        return e;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = readAll(ex.getRequestBody());
            if (path.startsWith("/weiliapi/")) {
                Req r = new Req(store, ex, body);
                Object out = call(path.substring("/weiliapi/".length()), r);
                send(ex, 200, "application/json; charset=UTF-8", gson.toJson(out).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/mobile/")) {
                Req r = new Req(store, ex, body);
                String html;
                synchronized (store) {
                    html = info.page(path, r);
                }
                send(ex, 200, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
            } else {
                byte[] data = null;
                if (path.startsWith("/uploads/")) {
                    synchronized (store) {
                        data = store.uploads.get(path);
                    }
                } else if (path.startsWith("/static/") && !path.contains("..")) {
                    InputStream in = Store.class.getResourceAsStream(path.substring(1));
                    if (in != null) data = readAll(in);
                }
                if (data == null) send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                else send(ex, 200, path.endsWith(".png") ? "image/png" : path.endsWith(".jpg") ? "image/jpeg"
                        : path.endsWith(".gif") ? "image/gif" : "application/octet-stream", data);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private Object call(String name, Req r) {
        Object[] route = routes.get(name);
        Object out;
        if (route == null) out = env("404", "接口不存在: " + name);
        else try {
            synchronized (store) {
                out = ((Method) route[1]).invoke(route[0], r);
            }
        } catch (InvocationTargetException e) {
            Throwable c = e.getCause();
            if (c instanceof Fail) out = env(((Fail) c).code, c.getMessage());
            else {
                c.printStackTrace();
                out = env("500", "服务器错误: " + c);
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        if (!(out instanceof Env)) out = ok("操作成功", out);
        synchronized (store) {
            return clean(out, RELATIVE.contains(name) ? null : r.base);
        }
    }

    /** Copies the answer with every scalar a string (null as "") and stored paths made absolute URLs. */
    @SuppressWarnings("unchecked")
    private static Object clean(Object o, String base) {
        if (o instanceof Map) {
            Map<String, Object> m = new LinkedHashMap<>();
            for (Map.Entry<String, Object> e : ((Map<String, Object>) o).entrySet()) m.put(e.getKey(), clean(e.getValue(), base));
            return m;
        }
        if (o instanceof List) {
            List<Object> l = new ArrayList<>();
            for (Object v : (List<Object>) o) l.add(clean(v, base));
            return l;
        }
        if (o == null) return "";
        if (o instanceof Double || o instanceof Float) {
            double d = ((Number) o).doubleValue();
            return d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(d);
        }
        String s = String.valueOf(o);
        return base != null && (s.startsWith("/uploads/") || s.startsWith("/static/") || s.startsWith("/mobile/")) ? base + s : s;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        in.close();
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }
}

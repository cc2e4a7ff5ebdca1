// Stand-in for the app's backend server: one request's parameters (query, urlencoded and multipart merged) and its caller.
package com.zenlelix.supplychain.backend;

import com.sun.net.httpserver.HttpExchange;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The parameters of one request as the endpoints read them: every value a string, a missing key,
 * {@code ""} and {@code "null"} alike, {@code k} and {@code k[]} alike.
 */
final class Req {

    private static final Pattern NAME = Pattern.compile("(?i)(?:^|[;\\s])name=\"([^\"]*)\"");
    private static final Pattern FILE = Pattern.compile("(?i)filename=\"([^\"]*)\"");

    final Store st;
    /** Scheme and host the app called, e.g. http://127.0.0.1:18866; absolute URLs start with it. */
    final String base;
    final Map<String, String> p = new HashMap<>();
    private final Map<String, List<byte[]>> files = new HashMap<>();

    Req(Store st, HttpExchange ex, byte[] body) {
        this.st = st;
        String host = ex.getRequestHeaders().getFirst("Host");
        base = "http://" + (host != null ? host : "127.0.0.1:" + ex.getLocalAddress().getPort());
        form(ex.getRequestURI().getRawQuery());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        Matcher m = Pattern.compile("(?i)boundary=\"?([^\";]+)").matcher(type == null ? "" : type);
        if (type != null && type.toLowerCase().startsWith("multipart/") && m.find()) multipart(body, m.group(1));
        else if (body.length > 0) form(new String(body, StandardCharsets.UTF_8));
    }

    /** Reads a=1&b=2; a "?" counts as "&" (the app appends "?k=v" to URLs that already hold a query). */
    private void form(String s) {
        if (s == null) return;
        for (String pair : s.split("[&?]")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            p.put(decode(i < 0 ? pair : pair.substring(0, i)), i < 0 ? "" : decode(pair.substring(i + 1)));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    private void multipart(byte[] b, String boundary) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int i = indexOf(b, delim, 0);
        while (i >= 0) {
            int start = i + delim.length + 2;
            int next = indexOf(b, delim, start);
            int headEnd = indexOf(b, blank, start);
            if (next < 0 || headEnd < 0 || headEnd > next) return;
            String head = new String(b, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] data = Arrays.copyOfRange(b, headEnd + 4, Math.max(headEnd + 4, next - 2));
            Matcher name = NAME.matcher(head);
            if (name.find()) {
                if (!FILE.matcher(head).find()) p.put(name.group(1), new String(data, StandardCharsets.UTF_8));
                else if (data.length > 0) {
                    if (!files.containsKey(name.group(1))) files.put(name.group(1), new ArrayList<byte[]>());
                    files.get(name.group(1)).add(data);
                }
            }
            i = next;
        }
    }

    private static int indexOf(byte[] b, byte[] what, int from) {
        outer:
        for (int i = Math.max(0, from); i <= b.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) if (b[i + j] != what[j]) continue outer;
            return i;
        }
        return -1;
    }

    /** The value, trimmed; "" when missing or "null". */
    String s(String k) {
        String v = p.containsKey(k) ? p.get(k) : p.get(k + "[]");
        if (v == null) return "";
        v = v.trim();
        return v.equals("null") ? "" : v;
    }

    boolean has(String k) {
        return p.containsKey(k) || p.containsKey(k + "[]");
    }

    /** An id filter: "0" means no filter too. */
    String id(String k) {
        String v = s(k);
        return v.equals("0") ? "" : v;
    }

    /** A comma-joined id list. */
    List<String> ids(String k) {
        List<String> out = new ArrayList<>();
        for (String s : s(k).split(",")) if (!s.trim().isEmpty()) out.add(s.trim());
        return out;
    }

    /** The uploaded files of a part name, with or without []. */
    List<byte[]> files(String k) {
        List<byte[]> out = new ArrayList<>();
        if (files.containsKey(k)) out.addAll(files.get(k));
        if (files.containsKey(k + "[]")) out.addAll(files.get(k + "[]"));
        return out;
    }

    /** The caller; fails with 400 without a token and with 1100 (forced logout) for an unknown one. */
    Store.Rec user() {
        if (s("user_token").isEmpty()) throw new BackendServer.Fail("400", "请先登录");
        Store.Rec u = viewer();
        if (u == null) throw new BackendServer.Fail("1100", "登录已失效，请重新登录");
        return u;
    }

    /** The caller when the token is known, else null (anonymous). */
    Store.Rec viewer() {
        return st.userByToken(s("user_token"));
    }

    /** One page (1-based page, qty rows, 10 by default); without a valid page, the whole list up to 200 rows. */
    <T> List<T> page(List<T> all) {
        int page = (int) Store.toLong(s("page"));
        int qty = (int) Store.toLong(s("qty"));
        if (page < 1) return all.size() > 200 ? new ArrayList<>(all.subList(0, 200)) : all;
        if (qty < 1) qty = 10;
        int from = (page - 1) * qty;
        return from >= all.size() ? Collections.<T>emptyList() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + qty)));
    }
}

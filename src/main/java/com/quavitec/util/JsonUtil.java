package com.quavitec.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Turns JSON text into plain {@link Map}s and {@link List}s. Objects keep the server's key order,
 * strings stay strings, whole numbers come out as Integer or Long, and JSON null as null.
 */
public final class JsonUtil {

    private JsonUtil() { }

    /**
     * Parses a JSON object. Null, empty or invalid text gives an empty mutable map, never null.
     */
    public static Map<String, Object> toMap(String json) {
        if (json == null || json.trim().isEmpty())
            return new LinkedHashMap<>();
        try {
            return toMap(new JSONObject(json));
        } catch (JSONException e) {
            return new LinkedHashMap<>();
        }
    }

    /**
     * Converts an already parsed value: a Map is returned as it is, a String is parsed, and
     * anything else gives an empty map.
     */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> toMap(Object value) {
        if (value instanceof Map)
            return (Map<String, Object>) value;
        return toMap(value instanceof String ? (String) value : null);
    }

    /** Same as {@link #toMap(String)}. */
    public static Map<String, Object> parse(String json) { return toMap(json); }

    /** Same as {@link #toMap(String)}. */
    public static Map<String, Object> parseMap(String json) { return toMap(json); }

    /** Same as {@link #toMap(String)}. */
    public static Map<String, Object> parseObject(String json) { return toMap(json); }

    private static Map<String, Object> toMap(JSONObject object) {
        Map<String, Object> map = new LinkedHashMap<>();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, toValue(object.opt(key)));
        }
        return map;
    }

    private static Object toValue(Object value) {
        if (value instanceof JSONObject)
            return toMap((JSONObject) value);
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>(array.length());
            for (int i = 0; i < array.length(); i++)
                list.add(toValue(array.opt(i)));
            return list;
        }
        return value == JSONObject.NULL ? null : value;
    }
}

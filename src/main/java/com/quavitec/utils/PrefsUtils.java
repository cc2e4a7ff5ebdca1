package com.quavitec.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.quavitec.common.BaseApplication;
import com.quavitec.util.DataUtil;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Named {@link SharedPreferences} files of the application. As with fragment arguments, the first
 * letter of a key picks its type: {@code s} String, {@code i} int, {@code l} long, {@code b}
 * boolean, {@code f} float; any other key is read as stored and written as a string.
 */
public final class PrefsUtils {

    private PrefsUtils() { }

    private static SharedPreferences get(String prefsName) {
        return BaseApplication.getInstance().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    /**
     * Reads the keys; missing ones give "", 0, 0L, false or 0f by prefix (null for other keys).
     */
    public static Map<String, Object> read(String prefsName, String[] keys) {
        SharedPreferences prefs = get(prefsName);
        Map<String, Object> map = new LinkedHashMap<>();
        for (String key : keys) {
            switch (key.charAt(0)) {
                case 's':
                    map.put(key, prefs.getString(key, ""));
                    break;
                case 'i':
                    map.put(key, prefs.getInt(key, 0));
                    break;
                case 'l':
                    map.put(key, prefs.getLong(key, 0L));
                    break;
                case 'b':
                    map.put(key, prefs.getBoolean(key, false));
                    break;
                case 'f':
                    map.put(key, prefs.getFloat(key, 0f));
                    break;
                default:
                    map.put(key, prefs.getAll().get(key));
            }
        }
        return map;
    }

    /**
     * Writes the values, paired with the keys by index, and commits them at once.
     */
    public static void write(String prefsName, String[] keys, Object[] values) {
        if (keys.length != values.length)
            throw new IllegalArgumentException("must be equal to the length");
        SharedPreferences.Editor editor = get(prefsName).edit();
        for (int i = 0; i < keys.length; i++) {
            String key = keys[i];
            switch (key.charAt(0)) {
                case 'i':
                    editor.putInt(key, DataUtil.toInt(values[i]));
                    break;
                case 'l':
                    editor.putLong(key, DataUtil.toLong(values[i]));
                    break;
                case 'b':
                    editor.putBoolean(key, DataUtil.toBoolean(values[i]));
                    break;
                case 'f':
                    editor.putFloat(key, DataUtil.toFloat(values[i]));
                    break;
                default:
                    editor.putString(key, DataUtil.toStr(values[i]));
            }
        }
        editor.commit();
    }

    public static SharedPreferences.Editor edit(String prefsName) {
        return get(prefsName).edit();
    }
}

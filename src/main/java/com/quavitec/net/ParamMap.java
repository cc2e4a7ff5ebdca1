package com.quavitec.net;

import java.util.LinkedHashMap;

/**
 * The text parameters of a request, sent in insertion order with their keys as given (PHP-style
 * names such as "contacts_user[]" included). Null values are allowed and are not sent.
 */
public class ParamMap extends LinkedHashMap<String, String> {

    public ParamMap() {
    }

    /**
     * Pairs keys and values by index; their lengths must match.
     */
    public ParamMap(String[] keys, String[] values) {
        if (keys.length != values.length)
            throw new IllegalArgumentException("must be equal to the length");
        for (int i = 0; i < keys.length; i++)
            put(keys[i], values[i]);
    }
}

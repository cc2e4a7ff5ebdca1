package com.quavitec.common;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

/**
 * Emptiness checks. A value is empty when it is null, a CharSequence of length 0, an empty
 * Collection or Map, or an array of length 0.
 */
public final class EmptyCheck {

    private EmptyCheck() { }

    /**
     * True when no values are given or any one of them is empty.
     */
    public static boolean isEmpty(Object... values) {
        if (values == null || values.length == 0)
            return true;
        for (Object value : values) {
            if (isEmptyValue(value))
                return true;
        }
        return false;
    }

    /** Same as {@link #isEmpty(Object...)}. */
    public static boolean isAnyEmpty(Object... values) { return isEmpty(values); }

    /** Same as {@link #isEmpty(Object...)}. */
    public static boolean hasEmpty(Object... values) { return isEmpty(values); }

    /** Same as {@link #isEmpty(Object...)}. */
    public static boolean anyEmpty(Object... values) { return isEmpty(values); }

    /**
     * True only when every value is empty.
     */
    public static boolean allEmpty(Object... values) {
        if (values == null)
            return true;
        for (Object value : values) {
            if (!isEmptyValue(value))
                return false;
        }
        return true;
    }

    public static boolean isEmptyList(Collection<?> list) {
        return list == null || list.isEmpty();
    }

    public static boolean isEmptyMap(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    private static boolean isEmptyValue(Object value) {
        if (value == null)
            return true;
        if (value instanceof CharSequence)
            return ((CharSequence) value).length() == 0;
        if (value instanceof Collection)
            return ((Collection<?>) value).isEmpty();
        if (value instanceof Map)
            return ((Map<?, ?>) value).isEmpty();
        return value.getClass().isArray() && Array.getLength(value) == 0;
    }
}

package com.quavitec.util;

import java.lang.reflect.Field;

/**
 * Reads fields that a class does not expose.
 */
public final class ReflectUtil {

    private ReflectUtil() { }

    /**
     * The value of the field name declared by declaringClass on target, or null when there is
     * no such field.
     */
    public static Object getField(Object target, Class<?> declaringClass, String name) {
        try {
            Field field = declaringClass.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(target);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            return null;
        }
    }
}

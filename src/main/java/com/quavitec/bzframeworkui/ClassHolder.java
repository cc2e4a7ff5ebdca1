/*
 * Holds one class in a static slot; each set replaces the previous value.
 */
package com.quavitec.bzframeworkui;

public class ClassHolder {
    public static Class registeredClass;

    public static void setRegisteredClass(Class registeredClass) {
        ClassHolder.registeredClass = registeredClass;
    }
}

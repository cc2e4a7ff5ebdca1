/*
 * Immutable event value carrying a name, an integer flag and extra arguments, and built only
 * through create. matchesClassName compares the name with an object's runtime simple class name,
 * so an event can be aimed at one class. toString renders all fields together with the name of the
 * thread that calls it.
 */
package com.quavitec.event;

import java.util.Arrays;

public class EventMessage {

    private final String name;
    private final int flag;
    private final Object[] extras;

    /**
     * 新消息
     *
     * @param name   备注
     * @param flag   消息标示
     * @param unused 未使用
     * @param extras 额外数据
     */
    private EventMessage(String name, int flag, Object unused, Object...extras) {
        this.name = name;
        this.flag = flag;
        // Stores the varargs array itself, and getExtras hands back that same array.
        this.extras = extras;
    }

    public String getName() {
        return name;
    }

    public int getFlag() {
        return flag;
    }

    public Object[] getExtras() {
        return extras;
    }

    public static EventMessage create(String name, int flag, Object...extras) {
        return new EventMessage(name, flag, null, extras);
    }

    public boolean matchesClassName(Object instance) {
        return this.name.equals(instance.getClass().getSimpleName());
    }

    @Override
    public String toString() {
        return  "BZEventMessage:" + Thread.currentThread().getName() +
                "\tReceivedName:" + this.name +
                "\tFlag:" + this.flag +
                "\tExtraData:" + Arrays.toString(this.extras);
    }
}

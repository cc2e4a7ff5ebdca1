/*
 * Package-private output contract behind Logger; only error also takes a Throwable, which may be
 * null.
 */
package com.quavitec.log;

interface LogSink {

    void debug(String msg, Object... args);

    void info(String msg, Object... args);

    void warn(String msg, Object... args);

    void error(Throwable t, String msg, Object... args);
}

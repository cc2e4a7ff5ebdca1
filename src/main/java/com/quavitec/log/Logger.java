/*
 * Static logging facade in which each method forwards its message and arguments to one sink
 * created when the class loads. It does so only while BaseApplication.isDebug() is true, so
 * release builds log nothing.
 */
package com.quavitec.log;

import com.quavitec.common.BaseApplication;

public final class Logger {

    private Logger() { }

    private static final LogSink sink = new DefaultLogSink();

    public static void debug(String msg, Object... args) {
        if (BaseApplication.isDebug()) {
            sink.debug(msg, args);
        }
    }

    public static void error(String msg, Object... args) {
        if (BaseApplication.isDebug()) {
            // This API has no throwable to pass, so null goes to the sink.
            sink.error(null, msg, args);
        }
    }

    public static void warn(String msg, Object... args) {
        if (BaseApplication.isDebug()) {
            sink.warn(msg, args);
        }
    }

    public static void info(String msg, Object... args) {
        if (BaseApplication.isDebug()) {
            sink.info(msg, args);
        }
    }
}

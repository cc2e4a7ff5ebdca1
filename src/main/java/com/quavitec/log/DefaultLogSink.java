package com.quavitec.log;

import android.util.Log;

/**
 * Writes to logcat under one tag. With level NONE nothing is written. The message is formatted
 * with its args only when there are any. When thread info is enabled, the thread name and the
 * calling methods (as many as the limit, skipping depth frames) are appended.
 */
class DefaultLogSink implements LogSink {

    private static final String TAG = "BZLogger";

    @Override
    public void debug(String msg, Object... args) {
        log(Log.DEBUG, null, msg, args);
    }

    @Override
    public void info(String msg, Object... args) {
        log(Log.INFO, null, msg, args);
    }

    @Override
    public void warn(String msg, Object... args) {
        log(Log.WARN, null, msg, args);
    }

    @Override
    public void error(Throwable t, String msg, Object... args) {
        log(Log.ERROR, t, msg, args);
    }

    private void log(int priority, Throwable t, String msg, Object... args) {
        LogConfig config = LogConfig.getInstance();
        if (config.getLevel() == LogLevel.NONE)
            return;
        StringBuilder text = new StringBuilder(args == null || args.length == 0 ? String.valueOf(msg) : String.format(msg, args));
        if (config.isEnabled()) {
            text.append("\nThread: ").append(Thread.currentThread().getName());
            StackTraceElement[] trace = new Throwable().getStackTrace();
            // Frames 0-2 are this sink and Logger; the caller's frames follow.
            for (int i = 3 + config.getDepth(), n = 0; i < trace.length && n < config.getLimit(); i++, n++)
                text.append("\n\tat ").append(trace[i]);
        }
        if (t != null)
            text.append('\n').append(Log.getStackTraceString(t));
        Log.println(priority, TAG, text.toString());
    }
}

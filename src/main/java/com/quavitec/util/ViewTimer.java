package com.quavitec.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs view tasks on the main thread after a delay; a cancelled task no longer runs.
 */
public final class ViewTimer {

    private static final Handler handler = new Handler(Looper.getMainLooper());

    private ViewTimer() { }

    public static void schedule(Runnable task, long delayMillis) {
        handler.postDelayed(task, delayMillis);
    }

    /**
     * Drops every pending run of task.
     */
    public static void cancel(Runnable task) {
        handler.removeCallbacks(task);
    }
}

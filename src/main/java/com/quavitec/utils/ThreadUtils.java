package com.quavitec.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs tasks on the main thread.
 */
public final class ThreadUtils {

    private static final Handler handler = new Handler(Looper.getMainLooper());

    private ThreadUtils() { }

    /**
     * Queues r to run on the main thread without delay.
     */
    public static void post(Runnable r) {
        handler.post(r);
    }

    public static void postDelayed(Runnable r, long delayMillis) {
        handler.postDelayed(r, delayMillis);
    }

    /**
     * Removes r from the queue if it waits there.
     */
    public static void remove(Runnable r) {
        handler.removeCallbacks(r);
    }
}

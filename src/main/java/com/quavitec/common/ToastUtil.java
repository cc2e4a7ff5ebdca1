package com.quavitec.common;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * Short toasts from any thread, shown with the application context.
 */
public final class ToastUtil {

    private ToastUtil() { }

    /**
     * Shows msg on the main thread; empty text shows nothing.
     */
    public static void show(final String msg) {
        if (TextUtils.isEmpty(msg))
            return;
        Runnable toast = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(BaseApplication.getInstance(), msg, Toast.LENGTH_SHORT).show();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper())
            toast.run();
        else
            new Handler(Looper.getMainLooper()).post(toast);
    }
}

package com.quavitec.common;

import android.app.Application;
import android.content.pm.ApplicationInfo;

import com.quavitec.util.AppManager;

/**
 * Base of the app's Application. It keeps the one instance that the framework's context-free
 * helpers use, tracks the running activities for {@link AppManager}, then calls {@link #setup()}.
 */
public abstract class BaseApplication extends Application {

    private static BaseApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        // The instance is set before setup, which already reads it.
        instance = this;
        registerActivityLifecycleCallbacks(AppManager.getInstance());
        setup();
    }

    /**
     * Initialises the app; called once from {@link #onCreate()}.
     */
    protected abstract void setup();

    public static BaseApplication getInstance() {
        return instance;
    }

    /**
     * True for debuggable builds (the manifest's debuggable flag).
     */
    public static boolean isDebug() {
        return instance != null && (instance.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * True when the manifest meta-data "buyer_mode" is true; false when it is absent.
     */
    public static boolean isBuyerMode() {
        return Boolean.TRUE.equals(ManifestMeta.getMetaObject(instance, "buyer_mode"));
    }
}

package com.valvalin.kapic;

import android.app.Application;

/**
 * The application: keeps the instance its callers read and starts the SDK parts.
 */
public class AppImpl extends Application {
    private static AppImpl instance;
    /** Token of the image service, filled by the screens that fetch it. */
    public static String access_token;

    public static AppImpl getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}

package com.valvalin.kapic;

import android.app.Application;
import android.content.IntentFilter;

import androidx.core.content.ContextCompat;

import com.tencent.mmkv.MMKV;
import com.valvalin.kapic.receiver.LoginVipReceiver;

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
        MMKV.initialize(this);
        // the SDK parts ask for sign-in or VIP with this broadcast
        ContextCompat.registerReceiver(this, new LoginVipReceiver(),
                new IntentFilter("com.zenrolin.jianying.LOGIN_VIP_BROAD"), ContextCompat.RECEIVER_NOT_EXPORTED);
    }
}

/*
 * Application class that stores itself for static access and initialises MMKV when the process
 * starts. It then starts the flow, music, camera and album SDK parts with the shared key and
 * secret and the host's customize callbacks. Finally it registers the receiver that handles the
 * SDK parts' sign-in and VIP requests. getInstance returns null until onCreate has run, so static
 * callers must not read it any earlier.
 */
package com.valvalin.kapic;

import android.app.Application;
import android.content.IntentFilter;

import androidx.core.content.ContextCompat;

import com.dalrivio.camera.entry.CameraSdkInit;
import com.dalrivio.music.entry.MusicSdkInit;
import com.dalrivio.veflow.entry.FlowSdkInit;
import com.lannovo.album.api.AlbumSdkInit;
import com.tencent.mmkv.MMKV;
import com.valvalin.kapic.editimg.helper.AlbumCustomizeCallBack;
import com.valvalin.kapic.editimg.helper.CameraCustomizeCallBack;
import com.valvalin.kapic.editimg.helper.FlowCustomizeCallBack;
import com.valvalin.kapic.receiver.LoginVipReceiver;

/**
 * The application: keeps the instance its callers read and starts the SDK parts.
 */
public class AppImpl extends Application {
    private static AppImpl instance;
    /** The SDK parts' app key and secret (placeholders; the SDK's licence refuses them). */
    private static final String APP_KEY = "YOUR_APP_KEY", APP_SECRET = "YOUR_APP_SECRET";
    /** Token of the image service, filled by the screens that fetch it. */
    public static String access_token;

    public static AppImpl getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the SDK inits, so anything they reach that reads getInstance, such as
        // Configuration, gets this instance rather than null.
        instance = this;
        // MMKV has to be initialised before any MMKV instance is opened anywhere in the process.
        MMKV.initialize(this);
        FlowSdkInit.INSTANCE.init(this, APP_KEY, APP_SECRET, "", new FlowCustomizeCallBack());
        MusicSdkInit.INSTANCE.init(this, APP_KEY, APP_SECRET, null);
        CameraSdkInit.INSTANCE.init(this, APP_KEY, APP_SECRET, "", new CameraCustomizeCallBack());
        AlbumSdkInit.INSTANCE.init(this, APP_KEY, new AlbumCustomizeCallBack());
        // the SDK parts ask for sign-in or VIP with this broadcast
        ContextCompat.registerReceiver(this, new LoginVipReceiver(),
                new IntentFilter("com.zenrolin.jianying.LOGIN_VIP_BROAD"), ContextCompat.RECEIVER_NOT_EXPORTED);
    }
}

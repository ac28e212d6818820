/*
 * Stores the start settings in private shared preferences and replays them. save writes the
 * config, savePlaceHolderPath writes the placeholder on its own, and initializeFromSaved reads
 * both back to start the SDK. Writes use apply, so they complete asynchronously.
 */
package com.alvaza.utils.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alvaza.CoreHelper;
import com.alvaza.exception.InitializeException;
import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.models.internal.CoreConfig;

/**
 * Keeps the SDK's start settings (keys, licence path, decoder switch, placeholder media) in
 * preferences, so that a view inflated before the app starts the SDK can start it the same way.
 */
public class ConfigStore {
    private static final String PREFS = "alvaza_core_config";

    private static SharedPreferences prefs(Context context) {
        // Goes through the application context, so any context passed in reaches the same
        // preferences file.
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void save(Context context, CoreConfig config) {
        prefs(context).edit()
                .putString("appId", config.getAppId())
                .putString("appKey", config.getAppKey())
                .putString("appSecret", config.getAppSecret())
                .putString("licPath", config.getLicPath())
                .putBoolean("forceSWDecoder", config.isForceSWDecoder())
                .apply();
    }

    public static void savePlaceHolderPath(Context context, String path) {
        if (context != null) {
            // A null context skips the write.
            prefs(context).edit().putString("placeHolder", path).apply();
        }
    }

    /** Starts the SDK from the saved settings; nothing happens when none were saved. */
    public static void initializeFromSaved(Context context) throws InitializeException {
        SharedPreferences p = prefs(context);
        String appKey = p.getString("appKey", null);
        // appKey marks a saved config. When it is missing or empty, initialisation is skipped
        // entirely, including the placeholder.
        if (TextUtils.isEmpty(appKey)) {
            return;
        }
        // The sixth argument is always false here; it is not among the saved settings.
        CoreHelper.initialize(context, p.getString("appId", null), appKey, p.getString("appSecret", null),
                p.getString("licPath", null), false, p.getBoolean("forceSWDecoder", false));
        String placeHolder = p.getString("placeHolder", null);
        // Set only after initialize returns without throwing.
        if (placeHolder != null) {
            EnhanceVideoEditor.setMediaPlaceHolderPath(placeHolder);
        }
    }
}

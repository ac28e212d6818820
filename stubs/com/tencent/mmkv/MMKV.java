/*
 * Values live in one private preferences file shared by every caller of defaultMMKV, and
 * initialize returns that file's shared_prefs folder, whereas MMKV returns the mmkv folder under
 * the app's files directory.
 */
package com.tencent.mmkv;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;

/**
 * Stand-in for MMKV (com.tencent:mmkv), whose native library a JVM can't load: the key-value store
 * the code calls, kept in one SharedPreferences file. Integers are stored as longs, so a value
 * encoded as an int reads back through decodeLong, as it does in MMKV.
 */
public class MMKV {
    private static final String DEFAULT_ID = "mmkv.default";
    private static Context sContext;
    private static MMKV sDefault;

    private final SharedPreferences mPreferences;

    private MMKV(SharedPreferences preferences) {
        mPreferences = preferences;
    }

    /** Remembers the application context; returns the folder the values live under. */
    public static String initialize(Context context) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        return new File(sContext.getApplicationInfo().dataDir, "shared_prefs").getAbsolutePath();
    }

    public static synchronized MMKV defaultMMKV() {
        if (sContext == null) {
            throw new IllegalStateException("You should Call MMKV.initialize() first.");
        }
        if (sDefault == null) {
            sDefault = new MMKV(sContext.getSharedPreferences(DEFAULT_ID, Context.MODE_PRIVATE));
        }
        return sDefault;
    }

    public boolean encode(String key, boolean value) {
        return mPreferences.edit().putBoolean(key, value).commit();
    }

    public boolean encode(String key, int value) {
        return encode(key, (long) value);
    }

    public boolean encode(String key, long value) {
        return mPreferences.edit().putLong(key, value).commit();
    }

    public boolean encode(String key, String value) {
        return mPreferences.edit().putString(key, value).commit();
    }

    public boolean decodeBool(String key, boolean defaultValue) {
        return mPreferences.getBoolean(key, defaultValue);
    }

    public long decodeLong(String key, long defaultValue) {
        return mPreferences.getLong(key, defaultValue);
    }

    public String decodeString(String key) {
        return mPreferences.getString(key, null);
    }
}

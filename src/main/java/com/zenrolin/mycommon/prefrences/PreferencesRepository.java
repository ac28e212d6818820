/*
 * Lazily built singleton over one private SharedPreferences file named mycommon, opened with the
 * Context that CommonInit holds. Writes use apply, so they return at once and reach disk in the
 * background.
 */
package com.zenrolin.mycommon.prefrences;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalrivio.common.CommonInit;

/**
 * The app's settings, kept in shared preferences.
 */
public class PreferencesRepository {
    private static final String NAME = "mycommon";
    /**
     * Created on the first getDefaultInstance call; the synchronized getter keeps two threads from
     * building two instances.
     */
    private static PreferencesRepository sDefault;
    private final SharedPreferences mPreferences;

    private PreferencesRepository(Context context) {
        mPreferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /** The repository of the app that CommonInit was given. */
    public static synchronized PreferencesRepository getDefaultInstance() {
        if (sDefault == null) {
            Context context = CommonInit.INSTANCE.getContext();
            // Throws if CommonInit has no context yet and caches nothing, so a later call made
            // after initialisation still succeeds.
            if (context == null) throw new IllegalStateException("CommonInit.initialize was not called");
            sDefault = new PreferencesRepository(context);
        }
        return sDefault;
    }

    public void setInt(String key, int value) {
        // apply updates the in-memory values at once, so an immediate getInt sees the new value
        // before the disk write finishes.
        mPreferences.edit().putInt(key, value).apply();
    }

    public int getInt(String key, int defValue) {
        return mPreferences.getInt(key, defValue);
    }
}

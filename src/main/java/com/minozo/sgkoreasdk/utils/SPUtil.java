/*
 * Keeps one private SharedPreferences file behind a static instance. init builds a new instance on
 * every call, and getInstance returns whichever instance was built last. Each put commits
 * asynchronously through apply, so a read in the same process right after a write already sees the
 * new value.
 */
package com.minozo.sgkoreasdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's saved settings; init must run before getInstance.
 */
public class SPUtil {

    private static SPUtil instance;

    private final SharedPreferences mPreferences;

    private SPUtil(Context context) {
        mPreferences = context.getSharedPreferences("sgkoreasdk", Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        // Using the application context keeps the stored instance from holding on to an activity.
        instance = new SPUtil(context.getApplicationContext());
    }

    public static SPUtil getInstance() {
        return instance;
    }

    /**
     * "" when the key was never saved.
     */
    public String getString(String key) {
        return mPreferences.getString(key, "");
    }

    public void putString(String key, String value) {
        mPreferences.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key) {
        return mPreferences.getBoolean(key, false);
    }

    public void putBoolean(String key, boolean value) {
        mPreferences.edit().putBoolean(key, value).apply();
    }
}

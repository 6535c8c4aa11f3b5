/*
 * Wraps one private SharedPreferences file behind a lazily made singleton and reads and writes
 * long and boolean values; each method holds the instance's lock.
 */
package com.lenovo.zebra.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Settings of the player and downloader. Until init has run, reads give the default and writes
 * are dropped.
 */
public final class MMSharedPreferencesHelper {
    private static final String PREFERENCES_NAME = "zebra_preferences";

    private static MMSharedPreferencesHelper INSTANCE;

    private SharedPreferences mPreferences;

    private MMSharedPreferencesHelper() {
    }

    public static synchronized MMSharedPreferencesHelper getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new MMSharedPreferencesHelper();
        }
        return INSTANCE;
    }

    public synchronized void init(Context context) {
        // Only the first call opens the file; later calls change nothing.
        if (mPreferences == null) {
            mPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        }
    }

    public synchronized long getLongValue(String key, long defValue) {
        // Before init, or for a missing key, the default comes back.
        return mPreferences == null ? defValue : mPreferences.getLong(key, defValue);
    }

    public synchronized void putLongValue(String key, long value) {
        if (mPreferences != null) {
            // commit writes to disk before it returns, so each put blocks the calling thread until
            // the write is done.
            mPreferences.edit().putLong(key, value).commit();
        }
    }

    public synchronized boolean getBooleanValue(String key, boolean defValue) {
        return mPreferences == null ? defValue : mPreferences.getBoolean(key, defValue);
    }

    public synchronized void putBooleanValue(String key, boolean value) {
        if (mPreferences != null) {
            mPreferences.edit().putBoolean(key, value).commit();
        }
    }
}

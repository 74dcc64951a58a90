/*
 * Holds one process-wide SharedPreferences handle, opened once by init, and wraps reads, writes
 * and removals of string, boolean and int keys on it. Every other method uses sSharedPrefs
 * directly, so init must run before any of them, and isInitialised lets callers check that first.
 * Each writer either commits synchronously or applies in the background.
 */
package com.nortarix.global_module.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferncesManager {

    private static SharedPreferences sSharedPrefs;

    public static final String KEY_LOGGING = "logging_enabled";
    public static final String KEY_CLEARED_NOTIFICATIONS = "key_cn";
    public static final String KEY_GAID = "key_gaid";

    public static void init(Context context) {
        // Only the first call opens the file; later calls keep the existing handle, even when they
        // pass another context.
        if(sSharedPrefs==null){
            sSharedPrefs = context.getSharedPreferences(getSharedPreferncesFileName(context), Context.MODE_PRIVATE);
        }
    }

    public static boolean isInitialised() {
        return sSharedPrefs != null;
    }

    public static SharedPreferences getInstance() {
        return sSharedPrefs;
    }

    private static String getSharedPreferncesFileName(Context context) {
        // Example: package com.example.app gives the file name com.example.app.shared_preferences.
        return context.getPackageName().concat(".shared_preferences");
    }

    /**
     * With shouldCommit true, returns commit's success flag; otherwise queues the write with apply
     * and returns null, so callers must not unbox the result in that case.
     */
    public static Boolean saveString(String key, String value, boolean shouldCommit) {
        if (shouldCommit) {
            return sSharedPrefs.edit().putString(key, value).commit();
        } else {
            sSharedPrefs.edit().putString(key, value).apply();
        }
        return null;
    }

    public static String getString(String key) {
        // Returns null when the key is absent.
        return sSharedPrefs.getString(key,null);
    }

    public static boolean getBoolean(String key) {
        // Returns false when the key is absent.
        return sSharedPrefs.getBoolean(key,false);
    }

    public static void setBoolean(String key,boolean value) {
        sSharedPrefs.edit().putBoolean(key,value).apply();
    }

    public static boolean getBool(String key, boolean defaultValue) {
        return sSharedPrefs.getBoolean(key, defaultValue);
    }

    public static void setBool(String key, boolean value) {
        // Delegates to the three-argument form using apply, dropping its null result.
        setBool(key, value, false);
    }

    public static Boolean setBool(String key, boolean value, boolean shouldCommit) {
        if (shouldCommit) {
            return sSharedPrefs.edit().putBoolean(key, value).commit();
        } else {
            sSharedPrefs.edit().putBoolean(key, value).apply();
        }
        return null;
    }

    public static void setInt(String key, int value) {
        // Uses apply, so the write is not awaited.
        saveInt(key, value, false);
    }

    public static Boolean saveInt(String key, int value, boolean shouldCommit) {
        if (shouldCommit) {
            return sSharedPrefs.edit().putInt(key, value).commit();
        } else {
            sSharedPrefs.edit().putInt(key, value).apply();
        }
        return null;
    }

    public static int getInt(String key, int defaultValue) {
        return sSharedPrefs.getInt(key, defaultValue);
    }

    public static void removeKey(String key) {
        final SharedPreferences.Editor editor = sSharedPrefs.edit();
        editor.remove(key);
        editor.apply();
    }
}

/*
 * Reads and writes the app's private "settings" preferences through the context from
 * AppContextHolder, so that holder must be set before any call. Each put commits synchronously,
 * and all of them except putStringSet return whether the write succeeded.
 */
package com.zalrerix.lelink2.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.zalrerix.lelink2.context.AppContextHolder;

import java.util.HashSet;
import java.util.Set;

public class SettingsPrefs {

    /**
     * Opened in MODE_PRIVATE, so only this app can read the file.
     */
    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    public static boolean putInt(String item, int value) {
        Editor editor = getPrefs(AppContextHolder.getContext()).edit();
        editor.putInt(item, value);
        return editor.commit();
    }

    /**
     * Returns defaultValue when the key is absent; a key stored with another type throws
     * ClassCastException.
     */
    public static long getLong2(String item, long defaultValue) {
        return getPrefs(AppContextHolder.getContext()).getLong(item, defaultValue);
    }

    public static boolean putLong(String item, long value) {
        Editor editor = getPrefs(AppContextHolder.getContext()).edit();
        editor.putLong(item, value);
        return editor.commit();
    }

    public static boolean putBoolean(String item, boolean value) {
        Editor editor = getPrefs(AppContextHolder.getContext()).edit();
        editor.putBoolean(item, value);
        return editor.commit();
    }

    public static String getString2(String item, String defaultValue) {
        return getPrefs(AppContextHolder.getContext()).getString(item, defaultValue);
    }

    public static boolean putString(String item, String value) {
        Editor editor = getPrefs(AppContextHolder.getContext()).edit();
        editor.putString(item, value);
        return editor.commit();
    }

    public static Set<String> getStringSet2(String item,HashSet<String> defaultValue){

        // A null default is replaced by an empty set, so the result is never null.
        return getPrefs(AppContextHolder.getContext()).getStringSet(item,defaultValue != null ? defaultValue : new HashSet<String>());
    }

    public static void putStringSet(String item,HashSet<String> value){
        Editor editor = getPrefs(AppContextHolder.getContext()).edit();
        // Commits synchronously but returns nothing to the caller.
        editor.putStringSet(item,value);
        editor.commit();
    }

}

/*
 * Wraps the app's default SharedPreferences in static getters and setters. One SharedPreferences
 * and one shared Editor are created when the class loads, which needs Application.getInstance() to
 * be ready. Every write commits at once, synchronously, and each commit also flushes any edits
 * other callers staged on the same editor. Missing keys read as -1, "" or false.
 */
package com.fenlezo.android.tuan800.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.fenlezo.android.framework.Application;

public class PreferencesUtils {

    private static SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(Application.getInstance().getApplicationContext());
    private static SharedPreferences.Editor mEditor = mSharedPreferences.edit();


    public static void putInt(String key, int value) {
        mEditor.putInt(key, value);
        mEditor.commit();
    }

    public static int getInt(String key) {
        // Returns -1 for a missing key, so callers cannot tell "unset" from a stored -1.
        return mSharedPreferences.getInt(key, -1);
    }

    public static void putString(String key, String value) {
        mEditor.putString(key, value);
        mEditor.commit();
    }

    public static String getString(String key) {
        return mSharedPreferences.getString(key, "");
    }

    public static void putBoolean(String key, boolean value) {
        mEditor.putBoolean(key, value);
        mEditor.commit();
    }

    public static boolean getBoolean(String key) {
        return mSharedPreferences.getBoolean(key, false);
    }
    public static boolean getBoolean(String key ,boolean flag) {
        return mSharedPreferences.getBoolean(key, flag);
    }
    /**
     * Removes every key in the default preferences file, not only keys written through this class.
     */
    public static void clear() {
        mEditor.clear();
        mEditor.commit();
    }
    public static void remove(String key){
        mEditor.remove(key);
         mEditor.commit();
    }

}

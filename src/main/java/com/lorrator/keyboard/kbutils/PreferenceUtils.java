/*
 * Wraps one private SharedPreferences file behind typed getters and setters, shared as a single
 * instance per application context. Every setter writes with apply, so it returns before the disk
 * write ends, while reads through the same instance see the new value at once.
 */
package com.lorrator.keyboard.kbutils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtils {
    private static final String PREF_NAME = "keyboard_prefs";
    private static PreferenceUtils preferenceUtils;
    private final Context mContext;
    private final SharedPreferences mPreferences;

    private PreferenceUtils(Context context) {
        mContext = context;
        mPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    // one instance for the running application
    public static synchronized PreferenceUtils getInstance(Context context) {
        // The application context is preferred so the instance does not hold on to an activity or
        // service passed in; the given context is used only when it has none.
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // A different context, as when a new application object starts under test, replaces the
        // instance instead of reading through the old one.
        if (preferenceUtils == null || preferenceUtils.mContext != appContext)
            preferenceUtils = new PreferenceUtils(appContext);
        return preferenceUtils;
    }

    public void setValue(String key, boolean value) {
        mPreferences.edit().putBoolean(key, value).apply();
    }

    public void setValue(String key, int value) {
        mPreferences.edit().putInt(key, value).apply();
    }

    public void setValue(String key, float value) {
        mPreferences.edit().putFloat(key, value).apply();
    }

    // a null value removes the key
    public void setValue(String key, String value) {
        if (value == null)
            mPreferences.edit().remove(key).apply();
        else
            mPreferences.edit().putString(key, value).apply();
    }

    public boolean getBooleanValue(String key, boolean defaultValue) {
        return mPreferences.getBoolean(key, defaultValue);
    }

    public int getIntValue(String key, int defaultValue) {
        return mPreferences.getInt(key, defaultValue);
    }

    public float getFloatValue(String key, float defaultValue) {
        return mPreferences.getFloat(key, defaultValue);
    }

    public String getStringValue(String key, String defaultValue) {
        return mPreferences.getString(key, defaultValue);
    }

    // the saved theme key, the first theme when none is saved
    public String getCurrentTheme(String key) {
        // The default is the background key of the first entry in Constants.getThemes(), so that
        // list must not be empty.
        return getStringValue(key, Constants.getThemes().get(0).getBackground());
    }
}

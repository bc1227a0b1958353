package com.garnozo.berwaledeen.Tools;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's one preferences file. Every key is an R.string id and the stored key is that string's
 * text, so activities, receivers and services all read and write the same entries. A default is
 * returned only when the key is absent; a key saved as "" reads back as "".
 */
public class SharedPrefs {
    private static final String PREFS_NAME = "BerWaledeen";
    private Context context;
    private SharedPreferences preferences;

    public SharedPrefs(Context context) {
        this.context = context;
        this.preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public void savePreferences(int key, String value) {
        preferences.edit().putString(context.getString(key), value).apply();
    }

    public void savePreferences(int key, boolean value) {
        preferences.edit().putBoolean(context.getString(key), value).apply();
    }

    public String getPreferences(int key, String defaultValue) {
        return preferences.getString(context.getString(key), defaultValue);
    }

    public boolean getPreferences(int key, boolean defaultValue) {
        return preferences.getBoolean(context.getString(key), defaultValue);
    }
}

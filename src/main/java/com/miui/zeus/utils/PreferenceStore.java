/*
 * Reads and writes one named private SharedPreferences file, looked up from AppContext.get() on
 * each call, so AppContext.init must run first. putInt and remove commit synchronously before they
 * return.
 */
package com.miui.zeus.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SharedPreferences of the given name, of {@link AppContext}'s context.
 */
public class PreferenceStore {
    private final String name;

    public PreferenceStore(String name) {
        this.name = name;
    }

    private SharedPreferences prefs() {
        return AppContext.get().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public int getInt(String key, int defaultValue) {
        return prefs().getInt(key, defaultValue);
    }

    public void putInt(String key, int value) {
        prefs().edit().putInt(key, value).commit();
    }

    public void remove(String key) {
        prefs().edit().remove(key).commit();
    }
}

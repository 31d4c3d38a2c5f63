/*
 * Stand-in for rx-preferences2 (com.f2prefs.rx_preferences2), which no registry serves: only what the app
 * calls, reading and writing the given SharedPreferences.
 */
package com.f2prefs.rx_preferences2;

import android.content.SharedPreferences;

public final class RxSharedPreferences {
    private final SharedPreferences preferences;

    private RxSharedPreferences(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public static RxSharedPreferences create(SharedPreferences preferences) {
        return new RxSharedPreferences(preferences);
    }

    public Preference<Boolean> getBoolean(String key, Boolean defaultValue) {
        return new Preference<>(() -> preferences.getBoolean(key, defaultValue),
                value -> preferences.edit().putBoolean(key, value).apply());
    }

    public Preference<String> getString(String key) {
        return new Preference<>(() -> preferences.getString(key, ""),
                value -> preferences.edit().putString(key, value).apply());
    }
}

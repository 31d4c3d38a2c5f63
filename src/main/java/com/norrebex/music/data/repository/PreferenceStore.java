/*
 * Hands out reactive wrappers over the app's default SharedPreferences through one process-wide
 * instance built on the application context. Boolean preferences are kept in a key map after the
 * first lookup unless the caller opts out, so later calls return the same wrapper. String
 * preferences are wrapped anew on each call.
 */
package com.norrebex.music.data.repository;

import android.content.Context;
import android.preference.PreferenceManager;

import com.f2prefs.rx_preferences2.Preference;
import com.f2prefs.rx_preferences2.RxSharedPreferences;

import java.util.LinkedHashMap;
import java.util.Map;

public class PreferenceStore {

    private Context context;

    private Map<String, Preference> cache;

    @Deprecated
    private static PreferenceStore instance;

    private PreferenceStore(Context c) {
        context = c;
        cache = new LinkedHashMap<>();
    }

    public synchronized static PreferenceStore getInstance(Context c) {
        if (instance == null) {
            instance = new PreferenceStore(c.getApplicationContext());
        }
        return instance;
    }

    public Preference<Boolean> getBoolean(String key) {
        return getBoolean(key, true);
    }

    /**
     * A key that is already cached returns the stored wrapper, even when save is false. Otherwise
     * the default is true only for the key FIRST_INIT: an unset FIRST_INIT reads true, while any
     * other unset key reads false. With save false, a fresh wrapper is built on every call.
     */
    public Preference<Boolean> getBoolean(String key, boolean save) {
        if (cache.containsKey(key)) {
            return cache.get(key);
        }

        Preference<Boolean> value = getPreferences().getBoolean(key, "FIRST_INIT".equals(key));

        cacheValue(key, value, save);
        return value;
    }

    public Preference<String> getString(String key) {
        return getPreferences().getString(key);
    }

    private void cacheValue(String key, Preference value, boolean shouldBeCached) {
        if (shouldBeCached) {
            cache.put(key, value);
        }
    }

    /**
     * Builds a new RxSharedPreferences over the default preferences on each call. Only the Boolean
     * map avoids repeating this per key.
     */
    private RxSharedPreferences getPreferences() {
        return RxSharedPreferences.create(PreferenceManager.getDefaultSharedPreferences(context));
    }

}

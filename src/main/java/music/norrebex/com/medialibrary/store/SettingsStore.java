/*
 * Hands out boolean preferences backed by the default SharedPreferences, wrapped as rx Preference
 * objects. Each key's Preference can be kept in a map so repeated lookups return the same object.
 */
package music.norrebex.com.medialibrary.store;

import android.content.Context;
import android.preference.PreferenceManager;

import com.f2prefs.rx_preferences2.Preference;
import com.f2prefs.rx_preferences2.RxSharedPreferences;

import java.util.LinkedHashMap;
import java.util.Map;

public class SettingsStore {
    private Context context;

    private Map<String, Preference> cache;

    @Deprecated
    private static SettingsStore instance;

    private SettingsStore(Context context) {
        this.context = context;

        cache = new LinkedHashMap<>();
    }

    public synchronized static SettingsStore getInstance(Context context) {
        if (instance == null) {
            instance = new SettingsStore(context.getApplicationContext());
        }
        return instance;
    }

    public Preference<Boolean> getBoolean(String key) {
        return getBoolean(key, true);
    }

    /**
     * A cached key is returned at once, even when isCache is false, so the default chosen below
     * applies only to the first lookup of a key. Defaults are false except for "SETS_REPEAT",
     * which is true.
     */
    public Preference<Boolean> getBoolean(String key, boolean isCache) {
        if (cache.containsKey(key)) {
            return (Preference<Boolean>) cache.get(key);
        }
        boolean defaultValue = false;
        if ("SETS_REPEAT".equals(key)) {
            defaultValue = true;
        }
        Preference<Boolean> preference = getPreferences().getBoolean(key, defaultValue);
        cacheValue(key, preference, isCache);
        return preference;
    }

    private void cacheValue(String key, Preference value, boolean isCache) {
        if (isCache) {
            cache.put(key, value);
        }
    }

    /**
     * Builds a new RxSharedPreferences wrapper on every call; only uncached lookups reach it.
     */
    private RxSharedPreferences getPreferences() {
        return RxSharedPreferences.create(PreferenceManager.getDefaultSharedPreferences(context));
    }
}

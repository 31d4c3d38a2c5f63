package music.norrebex.com.medialibrary.store;

import android.content.Context;
import android.preference.PreferenceManager;

import com.a.a.a.c;
import com.a.a.a.e;

import java.util.LinkedHashMap;
import java.util.Map;

public class SettingsStore {
    private Context context;

    /**
     * Preference objects by key, so a repeat lookup returns the same object without reading
     * SharedPreferences again. There is no synchronization, so keep access on one thread.
     */
    private Map<String, c> cache;

    @Deprecated
    private static SettingsStore instance;

    private SettingsStore(Context context) {
        this.context = context;

        cache = new LinkedHashMap<>();
    }

    public synchronized static SettingsStore getInstance(Context context) {
        if (instance == null) {
            // The application context is kept so the static instance does not hold an Activity.
            instance = new SettingsStore(context.getApplicationContext());
        }
        return instance;
    }

    public c<Boolean> getBoolean(String key) {
        return getBoolean(key, true);
    }

    /**
     * A cached entry is returned whatever isCache says. With isCache false, a fresh object is
     * built and not stored. The default is false except for "SETS_REPEAT", which defaults to true.
     */
    public c<Boolean> getBoolean(String key, boolean isCache) {
        if (cache.containsKey(key)) {
            return (c<Boolean>) cache.get(key);
        }
        boolean defaultValue = false;
        if ("SETS_REPEAT".equals(key)) {
            defaultValue = true;
        }
        c<Boolean> preference = getPreferences().a(key, defaultValue);
        cacheValue(key, preference, isCache);
        return preference;
    }

    private void cacheValue(String key, c value, boolean isCache) {
        if (isCache) {
            cache.put(key, value);
        }
    }

    private e getPreferences() {
        return e.a(PreferenceManager.getDefaultSharedPreferences(context));
    }
}

// Stand-in for a missing part of the ad library: process-wide settings kept in memory.
package pelvarix;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class SettingsCache {
    private static final SettingsCache INSTANCE = new SettingsCache();

    private final Map<String, Object> values = Collections.synchronizedMap(new HashMap<String, Object>());

    private SettingsCache() {
    }

    public static SettingsCache getInstance() {
        return INSTANCE;
    }

    public Object get(String key) {
        return values.get(key);
    }

    public void put(String key, Object value) {
        values.put(key, value);
    }
}

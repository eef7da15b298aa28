// Stand-in for Fetch2's com.tonyodev.fetch2core.Extras (the library is not served here): the string map a
// request carries and its download gives back.
package com.tonyodev.fetch2core;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class Extras {
    private final Map<String, String> map;

    public Extras(Map<String, String> data) {
        map = Collections.unmodifiableMap(new HashMap<String, String>(data == null ? Collections.<String, String>emptyMap() : data));
    }

    public Map<String, String> getMap() {
        return map;
    }

    public String getString(String key, String defaultValue) {
        String value = map.get(key);
        return value == null ? defaultValue : value;
    }

    public long getLong(String key, long defaultValue) {
        String value = map.get(key);
        if (value == null) {
            return defaultValue;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}

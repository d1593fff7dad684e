/*
 * Stand-in for NASA WorldWind's key/value list (obfuscated name gov.nasa.worldwind.a.b): only the
 * put and string get the WMS dialog calls.
 */
package gov.nasa.worldwind.a;

import java.util.HashMap;
import java.util.Map;

public class b {
    private final Map<String, Object> values = new HashMap<>();

    /** Stores a value under a key. */
    public Object a(String key, Object value) {
        return values.put(key, value);
    }

    /** The value under the key as a string, or null. */
    public String d(String key) {
        Object value = values.get(key);
        return value == null ? null : value.toString();
    }
}

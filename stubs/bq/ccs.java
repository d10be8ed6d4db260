package bq;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the game engine's settings facade (part of the host program, not of this project).
 * It answers from values a caller may set, and the caller's default otherwise.
 */
public class ccs {
    public static final Map<String, Object> values = new HashMap<String, Object>();

    public static boolean get_settings_value_bool(String key, boolean defVal) {
        Object value = values.get(key);
        return value instanceof Boolean ? (Boolean) value : defVal;
    }

    public static int get_settings_value_integer(String key, int defVal) {
        Object value = values.get(key);
        return value instanceof Integer ? (Integer) value : defVal;
    }
}

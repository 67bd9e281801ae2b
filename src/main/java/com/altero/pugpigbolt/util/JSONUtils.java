package com.altero.pugpigbolt.util;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtils {
    /**
     * Parses a JSON object. Null, empty or malformed input gives an empty object, never null.
     */
    public static JSONObject parse(String json) {
        if (json != null) {
            try {
                return new JSONObject(json);
            } catch (JSONException ignored) {
            }
        }
        return new JSONObject();
    }

    /**
     * JSONObject.put without the checked exception; a value JSON can't hold (such as NaN) is
     * left out.
     */
    public static void put(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException ignored) {
        }
    }

    /**
     * A deep copy (an empty object for null).
     */
    public static JSONObject clone(JSONObject json) {
        return parse(json != null ? json.toString() : null);
    }
}

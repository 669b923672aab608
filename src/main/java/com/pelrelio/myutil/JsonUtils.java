package com.pelrelio.myutil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Null-safe reads of JSON text and objects.
 */
public class JsonUtils {

    /** The object the text holds, or null when it is empty or not a JSON object. */
    public static JSONObject parseJson(String json) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            return null;
        }
    }

    /** The string under key, or null when the object or the key is missing. */
    public static String getString(JSONObject json, String key) {
        return json == null || !json.has(key) ? null : json.optString(key);
    }

    /** The object under key, or null when the object or the key is missing. */
    public static JSONObject getJsonObject(JSONObject json, String key) {
        return json == null ? null : json.optJSONObject(key);
    }
}

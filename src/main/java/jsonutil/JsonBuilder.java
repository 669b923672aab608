/*
 * Fills one org.json JSONObject through put methods that return this for chaining, and toString
 * renders it compactly. A JSONException from put is rethrown unchecked as
 * IllegalArgumentException, so callers need no try block; a null string value removes the key
 * rather than storing JSON null.
 */
package jsonutil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds a JSON object string field by field.
 */
public class JsonBuilder {
    private final JSONObject json = new JSONObject();

    public JsonBuilder putString(String key, String value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return this;
    }

    public JsonBuilder putBoolean(String key, boolean value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return this;
    }

    @Override
    public String toString() {
        return json.toString();
    }
}

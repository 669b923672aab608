/*
 * Turns any object into Gson JSON text and falls back to String.valueOf when Gson throws; toJson
 * gives the same result as format.
 */
package z3;

import com.google.gson.Gson;

/** An object as JSON, for the log. */
public class DeviceInfoFormatter {
    private final Gson gson = new Gson();

    public String format(Object o) {
        try {
            return gson.toJson(o);
        } catch (RuntimeException e) {
            return String.valueOf(o);
        }
    }

    public String toJson(Object o) {
        return format(o);
    }
}

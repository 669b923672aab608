/*
 * Tests whether a camera's feature list names a given key, treating a null key or list as
 * unsupported.
 */
package bb;

/** Checks one feature in a camera's feature string ("key1,key2,..."). */
public class FeatureCheck {
    public static final String FEATURE_KEY = "lowpower";

    public static boolean supports(String key, String features) {
        if (features == null || key == null) {
            return false;
        }
        // Splits on runs of commas, semicolons or whitespace and compares without case, so "a;
        // LowPower" matches "lowpower".
        for (String f : features.split("[,;\\s]+")) {
            if (key.equalsIgnoreCase(f.trim())) {
                return true;
            }
        }
        return false;
    }
}

/*
 * Splits the feature string on any run of commas, semicolons or whitespace and compares each part
 * to the key ignoring case. For example, "CloudOrder; combinealarm" contains CLOUD_ORDER_FEATURE.
 */
package feature;

/** Checks one feature in a camera's feature string ("key1,key2,..."). */
public class FeatureSupport {
    public static final String CLOUD_ORDER_FEATURE = "cloudorder";
    public static final String COMBINE_ALARM = "combinealarm";

    public static boolean contains(String key, String features) {
        if (features == null || key == null) {
            return false;
        }
        for (String f : features.split("[,;\\s]+")) {
            if (key.equalsIgnoreCase(f.trim())) {
                return true;
            }
        }
        return false;
    }
}

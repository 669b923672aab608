package keys;

/**
 * The key the app sends to the 4G data page. Its value is not part of the code; it comes from the setting
 * "pelrelio.mall.key" (empty when unset).
 */
public class KeyUtils {

    public static String getKey() {
        return System.getProperty("pelrelio.mall.key", "");
    }
}

package hb;

/**
 * String helpers.
 */
public class StringUtils {

    /**
     * Removes every match of the regular expression pattern from str.
     */
    public static String filter(String str, String pattern) {
        return str.replaceAll(pattern, "");
    }

    public static boolean isNotEmpty(String s) {
        return s != null && s.length() > 0;
    }
}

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

    // device list area
    public static boolean isNotEmpty(String s) {
        return s != null && !s.isEmpty();
    }

    public static boolean hasValue(String s) {
        return isNotEmpty(s);
    }

    public static boolean hasText(String s) {
        return isNotEmpty(s);
    }

    /** A user name as shown: an e-mail address keeps its first 3 characters before the '@', the rest is "***". */
    public static String formatUserName(String name) {
        if (name == null) {
            return "";
        }
        int at = name.indexOf('@');
        if (at > 3) {
            return name.substring(0, 3) + "***" + name.substring(at);
        }
        return name;
    }

    // add-device area: a device name: not blank, at most 32 characters
    public static boolean isValidName(String s) {
        return s != null && !s.trim().isEmpty() && s.length() <= 32;
    }

    // add-device area: not null and not only whitespace
    public static boolean isNotBlank(String s) {
        return s != null && !s.trim().isEmpty();
    }

    // play area
    /** s without its last n characters (a file name without its extension); s itself when shorter. */
    public static String tail(String s, int n) {
        return s.length() <= n ? s : s.substring(0, s.length() - n);
    }
}

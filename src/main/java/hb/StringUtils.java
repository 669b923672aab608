package hb;

/** String checks and formats. */
public class StringUtils {
    public static boolean isNotEmpty(String s) {
        return s != null && !s.isEmpty();
    }

    public static boolean hasValue(String s) {
        return isNotEmpty(s);
    }

    public static boolean hasText(String s) {
        return isNotEmpty(s);
    }

    public static boolean isNotBlank(String s) {
        return s != null && !s.trim().isEmpty();
    }

    /** A device or user name: not blank, at most 32 characters, none of the characters / \ @. */
    public static boolean isValidName(String s) {
        return isNotBlank(s) && s.length() <= 32 && !s.matches(".*[/\\\\@].*");
    }

    /** The last n characters of s (all of s when shorter). */
    public static String tail(String s, int n) {
        if (s == null || s.length() <= n) {
            return s;
        }
        return s.substring(s.length() - n);
    }

    /** s without any of the characters in chars. */
    public static String filter(String s, String chars) {
        if (s == null || chars == null) {
            return s;
        }
        StringBuilder b = new StringBuilder();
        for (char c : s.toCharArray()) {
            if (chars.indexOf(c) < 0) {
                b.append(c);
            }
        }
        return b.toString();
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
}

package account;

import java.util.Locale;

/**
 * The user name as the account platform keys it: trimmed and in lower case.
 */
public class UserNameHelper {

    public static String toPlatformUserName(String username) {
        return username == null ? "" : username.trim().toLowerCase(Locale.US);
    }
}

package hb;

import com.pelrelio.myutil.DateFormatUtil;

/**
 * The account password as the camera's account check takes it: lowercase hex md5.
 */
public class PasswordEncoder {
    public static String encode(String password) {
        return DateFormatUtil.md5(password);
    }
}

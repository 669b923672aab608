package p6;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * The cloud key under which a lamp or socket registers once it joined the user's Wi-Fi.
 */
public class HashUtils {

    /** Hex md5 of the user id followed by the SSID. */
    public static String md5(int userId, String ssid) {
        try {
            byte[] h = MessageDigest.getInstance("MD5").digest((userId + ssid).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : h) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String hash(int userId, String ssid) {
        return md5(userId, ssid);
    }
}

package d8;

import com.pelrelio.myutil.storage.StoragePaths;

import java.io.File;
import java.security.MessageDigest;

/** Where a user's LAN device list is cached: one file per user, named by a hash of the user id. */
public class DeviceCacheUtil {
    /** The user id hashed (MD5, hex), so the file name doesn't show it. */
    public static String encrypt(String uid) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(uid.getBytes("UTF-8"));
            StringBuilder b = new StringBuilder();
            for (byte x : d) {
                b.append(String.format("%02x", x));
            }
            return b.toString();
        } catch (Exception e) {
            return uid;
        }
    }

    /** The cache file of the user's LAN devices. */
    public static String getUserCacheKey(String uid) {
        return StoragePaths.getLanDeviceDir(uid) + File.separator + encrypt(uid);
    }
}

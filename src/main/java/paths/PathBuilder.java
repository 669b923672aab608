package paths;

import com.pelrelio.myutil.storage.StoragePaths;

import java.io.File;

/**
 * Folders of a user's alarm index files and alarm thumbnails.
 */
public class PathBuilder {

    /** The folder of one camera's cloud index for one day (the day key from DateFormatUtil.format). */
    public static String buildIndexDir(String username, int cameraId, String dateKey) {
        String path = StoragePaths.getCloudDir() + File.separator + username + File.separator + cameraId
                + File.separator + dateKey;
        StoragePaths.ensureDir(path);
        return path;
    }

    /** The folder of one camera's alarm thumbnails, named "<start ms>.jpg". */
    public static String buildImageDir(int userId, int cameraId) {
        String path = StoragePaths.getAlarmImgDir() + File.separator + userId + File.separator + cameraId;
        StoragePaths.ensureDir(path);
        return path;
    }
}

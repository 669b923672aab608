package paths;

import com.pelrelio.myutil.storage.StoragePaths;

import java.io.File;

/** The directory of one camera's snapshots (holding "<cameraId>.jpg"), under the user's capture dir. */
public class CameraPaths {
    public static String getCameraDir(String user, int cameraId) {
        return StoragePaths.getCaptureDir(user) + File.separator + cameraId;
    }

    public static String getDirectory(String user, int cameraId) {
        return getCameraDir(user, cameraId);
    }
}

package t6;

import android.os.Bundle;

/** Which camera a settings screen is opened for. */
public class CameraRequest {
    public final int cameraId;

    public CameraRequest(int cameraId) {
        this.cameraId = cameraId;
    }

    public Bundle toBundle() {
        Bundle b = new Bundle();
        b.putInt("device_camera_id", cameraId);
        return b;
    }
}

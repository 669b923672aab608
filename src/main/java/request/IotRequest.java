package request;

import android.os.Bundle;

/** What the IoT settings screen is opened for. */
public class IotRequest {
    public int cameraId;
    public String deviceName;
    public String uuid;

    public Bundle toBundle() {
        Bundle b = new Bundle();
        b.putInt("cameraId", cameraId);
        b.putString("deviceName", deviceName);
        b.putString("uuid", uuid);
        return b;
    }
}

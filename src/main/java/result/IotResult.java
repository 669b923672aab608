package result;

import android.os.Bundle;

/** What the IoT settings screen hands back: the device's new name, if it was renamed. */
public class IotResult {
    public String deviceName;

    public void loadFromBundle(Bundle bundle) {
        deviceName = bundle == null ? null : bundle.getString("deviceName");
    }
}

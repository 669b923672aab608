package device;

import java.util.TimeZone;

/** Camera facts the SDK asks for by name. */
public class DeviceUidProvider {

    /** The time zone the camera's recordings are indexed in: the phone's, as the app sets the camera's clock. */
    public static String getTimeZone(int cameraId) {
        return TimeZone.getDefault().getID();
    }
}

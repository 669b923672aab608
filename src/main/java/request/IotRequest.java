package request;

/**
 * Which IoT device a settings screen opens for.
 */
public class IotRequest {
    public int cameraId;
    public String deviceName;
    public String uuid;
}

package b7;

/**
 * The activity's alarm-state helper that the device monitor reports an alarm check through: the alarm state of
 * the camera was read (or setting it failed).
 */
public interface AlarmHelper {
    void onAlarmChecked(int cameraId, boolean success);
}

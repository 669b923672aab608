package event;

/** Tells subscribers that a camera's alarm state changed. */
public class AlarmStateEvent {
    private int cameraId;

    public void setCameraId(int cameraId) {
        this.cameraId = cameraId;
    }

    public int getCameraId() {
        return cameraId;
    }
}

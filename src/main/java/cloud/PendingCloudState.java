package cloud;

/** The camera whose cloud purchase page was opened last, so the list refreshes its cloud state on return. */
public class PendingCloudState {
    private static int pendingCameraId;

    public static synchronized int getPendingCameraId() {
        return pendingCameraId;
    }

    public static synchronized void clear() {
        pendingCameraId = 0;
    }
}

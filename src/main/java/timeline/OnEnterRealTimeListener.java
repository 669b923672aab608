package timeline;

/**
 * The centre came back to now: live view.
 */
public interface OnEnterRealTimeListener {
    void onEnterRealplay();
}

package timeline;

/**
 * The ruler was drawn for the first time.
 */
public interface OnDrawFinishListener {
    void onDrawFinish();
}

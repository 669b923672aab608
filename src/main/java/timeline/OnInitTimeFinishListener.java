package timeline;

/**
 * The ruler has its size and its centre time.
 */
public interface OnInitTimeFinishListener {
    void onInitTimeFinish();
}

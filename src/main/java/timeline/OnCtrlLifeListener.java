package timeline;

/**
 * The finger went down on the ruler / came up.
 */
public interface OnCtrlLifeListener {
    void onCtrlBegin();

    void onCtrlEnd();
}

package j7;

/**
 * The two answers of the pre-bind dialog.
 */
public interface BindDialogCallback {
    void cancel();

    void next();
}

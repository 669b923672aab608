package com.pelrelio.widget.dialog;

/**
 * Called when the user confirms a dialog.
 */
public interface ConfirmListener {
    void onConfirm();
}

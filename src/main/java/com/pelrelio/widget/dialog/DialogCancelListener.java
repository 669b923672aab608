package com.pelrelio.widget.dialog;

/**
 * Called when the user cancels a dialog.
 */
public interface DialogCancelListener {
    void onCancel();
}

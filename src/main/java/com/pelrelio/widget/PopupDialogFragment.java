/*
 * Base dialog for popup pickers: subclasses describe their layout and window gravity through
 * arguments. onCreateDialog inflates that layout into a title-less, transparent-backed window that
 * spans the screen width, wraps its content height and closes on an outside touch. The inflated
 * root is kept in contentView so subclasses can bind it after calling super.
 */
package com.pelrelio.widget;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.pelrelio.R;

public class PopupDialogFragment extends DialogFragment {

    int layoutRes;
    int gravity = Gravity.CENTER;
    protected View contentView;
    /**
     * Replaces any existing arguments, so callers must add their own keys only after this call.
     */
    public void putLayoutArgs(int layoutResId, int g) {
        Bundle args = new Bundle();
        args.putInt("arg_layout", layoutResId);
        args.putInt("arg_gravity", g);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            layoutRes = getArguments().getInt("arg_layout", 0);
            // A bundle lacking the gravity key yields 0. The CENTER field default applies only
            // when there are no arguments at all.
            gravity = getArguments().getInt("arg_gravity", 0);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        contentView = getActivity().getLayoutInflater().inflate(layoutRes, null);
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(contentView);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        if (null != window) {
            window.setBackgroundDrawableResource(R.color.color_transparent);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.gravity = gravity;
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }
        return dialog;
    }

}

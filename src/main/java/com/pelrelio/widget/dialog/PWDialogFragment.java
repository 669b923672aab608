/*
 * Non-cancelable message dialog fragment with a title, a message, a confirm button and an optional
 * cancel row. Chainable setters hold the texts and the confirm listener in fields, which are
 * applied once the views exist. onViewCreated finds the views and attaches the confirm listener;
 * onActivityCreated then reads show_cancel from the arguments and fills in the texts. Setters
 * therefore take effect only when called before the fragment's view is created.
 */
package com.pelrelio.widget.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.pelrelio.R;

public class PWDialogFragment extends DialogFragment {

    boolean showCancel;
    private String titleText;
    private String confirmText;
    private String cancelText;
    private String messageText;
    private View.OnClickListener confirmListener;
    private View.OnClickListener cancelListener;
    private Button confirmButton;
    private LinearLayout cancelLayout;
    private Button cancelButton;
    private TextView titleView;
    private TextView messageView;

    /**
     * The cancel choice travels in the arguments bundle, so it survives fragment recreation,
     * unlike the plain fields.
     */
    public static PWDialogFragment newInstance3(boolean isShowCancel) {
        logging.Logger.info("newInstance() called with: isShowCancel = [" + isShowCancel + "]");
        Bundle args = new Bundle();
        args.putBoolean("show_cancel", isShowCancel);
        PWDialogFragment fragment = new PWDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Only changes the field. onActivityCreated overwrites it from the arguments whenever there
     * are any, so with newInstance3 the argument value wins.
     */
    public PWDialogFragment hideCancel() {
        showCancel = false;
        return this;
    }

    public PWDialogFragment setTitle(String title) {
        this.titleText = title;
        return this;
    }

    public PWDialogFragment setConfirmText(String confirmText) {
        this.confirmText = confirmText;
        return this;
    }

    public PWDialogFragment setConfirmListener(View.OnClickListener listener) {
        this.confirmListener = listener;
        return this;
    }

    public PWDialogFragment setMessage(String mes) {
        this.messageText = mes;
        return this;

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            // A missing key reads as false, which hides the cancel row.
            showCancel = arguments.getBoolean("show_cancel");
        }
        if (showCancel) {
            cancelLayout.setVisibility(View.VISIBLE);
            if (null != cancelListener) {
                cancelButton.setOnClickListener(cancelListener);
            } else {
                // With no cancel listener, the cancel button simply dismisses.
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
            }
        } else {
            cancelLayout.setVisibility(View.GONE);
        }
        if (null != messageText) {
            messageView.setText(messageText);
        }
        if (null != titleText) {
            titleView.setText(titleText);
        }
        if (showCancel) {
            if (null != cancelText) cancelButton.setText(cancelText);
        }
        if (null != confirmText) {
            confirmButton.setText(confirmText);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run in onCreate, before the dialog is built, for the style to apply.
        setStyle(STYLE_NORMAL, R.style.style_load_dialog);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // DialogFragment builds the dialog before asking for the view, so the dialog is available
        // here while the fragment shows as a dialog.
        final Dialog dialog = getDialog();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        // Looks up the platform title divider by name. If the id or the view is not found, nothing
        // changes.
        int dividerId = dialog.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
        View divider = dialog.findViewById(dividerId);
        if (divider != null) {
            divider.setBackgroundColor(Color.TRANSPARENT);
        }
        View v = inflater.inflate(R.layout.pw_dialog_fragment, container, false);
        v.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Consumes the first back press and every search key so neither reaches the
                // dialog; repeated back events fall through.
                if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
                    return true;
                } else if(keyCode == KeyEvent.KEYCODE_SEARCH){
                    return true;
                }
                return false;
            }
        });
        // Also blocks back and outside touches at the dialog level, so the dialog closes only
        // through its buttons.
        setCancelable(false);
        return v;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        confirmButton = view.findViewById(R.id.confirm);
        // Reads confirmListener now, so a listener set after this point is not attached.
        confirmButton.setOnClickListener(confirmListener);
        cancelLayout = view.findViewById(R.id.ll_cancel);
        cancelButton = view.findViewById(R.id.cancel);
        titleView = view.findViewById(R.id.title);
        messageView = view.findViewById(R.id.message);
    }
}

/*
 * Shows a centered popup with a number picker spanning 0 to 59 and hands the chosen value to the
 * hosting context. newInstance stores the starting value in the arguments bundle, and onCreate
 * reads it back. onCreateDialog presets the picker to that value and wires the buttons. OK
 * forwards the value through the listener captured in onAttach, and cancel just closes the dialog.
 */
package com.pelrelio.activity.iot;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.pelrelio.R;
import com.pelrelio.widget.PopupDialogFragment;

public class NumPickerDialogFragment extends PopupDialogFragment {

    /**
     * getArguments() is used without a null check, so this relies on putLayoutArgs leaving a
     * bundle on the fragment. Keeping the starting value in the arguments lets it survive fragment
     * re-creation.
     */
    public static DialogFragment newInstance(int initMin) {
        NumPickerDialogFragment f = new NumPickerDialogFragment();
        f.putLayoutArgs(R.layout.iot_num_pick, Gravity.CENTER);
        Bundle args = f.getArguments();
        args.putInt("arg_init_num", initMin);
        return f;
    }

    NumPickerListener listener;
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context is expected to implement NumPickerListener. If the cast fails, the
        // exception is swallowed and listener keeps its previous value, which is null on first
        // attach.
        try {
            listener = (NumPickerListener)context;
        } catch (Exception e) {

        }
    }

    int initNum = 0;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            initNum = getArguments().getInt("arg_init_num");
        }
    }

    NumPickerHolder views;
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // contentView is filled in by the superclass, so it is read only after
        // super.onCreateDialog has run.
        views = new NumPickerHolder(contentView);
        views.picker.setMinValue(0);
        views.picker.setMaxValue(59);
        // This runs after onCreate, so initNum already holds the value passed to newInstance, or 0
        // when there are no arguments.
        views.picker.setValue(initNum);
        views.ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int num = views.picker.getValue();
                listener.onNumPicked(num);
                dismiss();
            }
        });
        views.cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return dialog;
    }

    private static class NumPickerHolder {
        private TextView title;
        private NumberPicker picker;
        private Button cancel,ok;

        public NumPickerHolder(View root) {
            title = root.findViewById(R.id.tv_title);
            picker = root.findViewById(R.id.vNumPicker);
            cancel = root.findViewById(R.id.vCancel);
            ok = root.findViewById(R.id.vOk);
        }
    }
}

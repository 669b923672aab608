/*
 * Pops up a 24-hour time picker that starts at the current hour. On OK it reports the chosen time,
 * as minutes since midnight, to the host activity's TimePickListener together with the pick type
 * given to newInstance. The type travels through the arguments bundle, is read back in onCreate
 * and is returned unchanged, so one host can tell several pickers apart. Cancel only dismisses.
 */
package com.pelrelio.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.pelrelio.R;

import java.util.Calendar;

import p8.TimePickListener;

public class ScheduleTimePickerDialogFragment extends PopupDialogFragment {
    private ScheduleTimePickerViews views;

    TimePickListener listener;

    int pickType;

    /**
     * putLayoutArgs creates the arguments bundle, so the type is put into it afterwards.
     */
    public static DialogFragment newInstance(int type) {
        ScheduleTimePickerDialogFragment timePickerDialogFragment = new ScheduleTimePickerDialogFragment();
        timePickerDialogFragment.putLayoutArgs(R.layout.time_pick, Gravity.CENTER);
        timePickerDialogFragment.getArguments().putInt("arg_type", type);
        return timePickerDialogFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement TimePickListener makes the cast throw. The exception
            // is swallowed and listener stays unset.
            listener = (TimePickListener) context;
        } catch (Exception e) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without the key, pickType becomes -1.
            pickType = getArguments().getInt("arg_type", -1);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dlg = super.onCreateDialog(savedInstanceState);
        views = new ScheduleTimePickerViews(contentView);
        views.timePicker.setIs24HourView(Boolean.TRUE);
        // Only the hour is preset; the minute keeps the picker's own initial value.
        views.timePicker.setCurrentHour(Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
        views.okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing focus first lets the picker commit a value still being edited in its
                // text field before it is read.
                views.timePicker.clearFocus();
                // Minutes since midnight: for example, 14:30 gives 14 * 60 + 30 = 870, and the
                // range is 0 to 1439.
                int time = views.timePicker.getCurrentHour() * 60 + views.timePicker.getCurrentMinute();
                listener.onTimePicked(pickType, time);
                dismiss();
            }
        });
        views.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        views.clipView.setBackgroundShape(R.drawable.bg_corners);
        return dlg;
    }

    private static class ScheduleTimePickerViews {
        private ClipViewGroup clipView;
        private TextView titleView;
        private TimePicker timePicker;
        private Button cancelButton;
        private Button okButton;

        public ScheduleTimePickerViews(View contentView) {
            titleView = contentView.findViewById(R.id.tv_title);
            timePicker = contentView.findViewById(R.id.vTimePicker);
            cancelButton = contentView.findViewById(R.id.vCancel);
            okButton = contentView.findViewById(R.id.vOk);
            clipView = contentView.findViewById(R.id.vClip);
        }
    }
}

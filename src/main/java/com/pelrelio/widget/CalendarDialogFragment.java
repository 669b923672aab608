/*
 * Shows a centered month calendar in a popup dialog and reports the tapped day to the host
 * activity through DatePickListener. newInstance stores the layout, gravity and starting day in
 * the arguments. onAttach takes the host as listener, and onCreate restores the day or falls back
 * to now. onCreateDialog lets the parent inflate the layout and build the window, then binds the
 * inflated views and wires the calendar callbacks. Selecting a day dismisses the dialog before the
 * listener is told.
 */
package com.pelrelio.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.pelrelio.R;
import com.pelrelio.myutil.AppContextHolder;
import com.pelrelio.widget.calendarview.CustomCalendarView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import p8.DatePickListener;

import timeutil.CalendarUtils;

public class CalendarDialogFragment extends PopupDialogFragment {

    Calendar selectedDay;//选中的日期

    CalendarPickerViews views;

    DatePickListener listener;

    /**
     * putLayoutArgs must run first because it replaces the arguments bundle, and the day is added
     * to that same bundle afterwards. If the day passed here is null, onCreate substitutes the
     * current time.
     */
    public static DialogFragment newInstance(Calendar day) {
        CalendarDialogFragment calendarDialogFragment = new CalendarDialogFragment();
        calendarDialogFragment.putLayoutArgs(R.layout.calendar_pick, Gravity.CENTER);
        calendarDialogFragment.getArguments().putSerializable("arg_day", day);
        return calendarDialogFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity is expected to implement DatePickListener. If the cast fails, the
        // exception is ignored and listener keeps its previous value, which starts as null.
        try {
            listener = (DatePickListener) context;
        } catch (Exception e) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            selectedDay = (Calendar) args.getSerializable("arg_day");
        }
        // Covers both missing arguments and a null stored day. The fresh Calendar holds the
        // current time and is handed to CalendarUtils.cacheDay before use.
        if (selectedDay == null) {
            selectedDay = Calendar.getInstance();
            CalendarUtils.cacheDay(selectedDay);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dlg = super.onCreateDialog(savedInstanceState);
        // contentView is only set by the parent's onCreateDialog, so the views can be looked up
        // only after the super call above.
        views = new CalendarPickerViews(contentView);
        views.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        views.clipView.setBackgroundShape(R.drawable.bg_corners);
        Resources resources = AppContextHolder.instance().getContext().getResources();
        // Seven labels, Sunday first, in the order the calendar view receives them.
        List<String> weeks = new ArrayList<>();
        weeks.add(resources.getString(R.string.sunday));
        weeks.add(resources.getString(R.string.monday));
        weeks.add(resources.getString(R.string.tuesday));
        weeks.add(resources.getString(R.string.wednesday));
        weeks.add(resources.getString(R.string.thursday));
        weeks.add(resources.getString(R.string.friday));
        weeks.add(resources.getString(R.string.saturday));
        views.calendarView.setWeekStr(weeks);
        views.calendarView.setSelectDay(selectedDay);
        views.calendarView.setTodayLimit(true);
        views.calendarView.setOnClickListener(new CustomCalendarView.CalendarClickListener() {
            @Override
            public void onDaySelectStart(Calendar calendar) {
            }

            @Override
            public void onDaySelected(Calendar calendar) {
                dismiss();
                // The picked day is reported with type 0 after dismiss has been requested.
                listener.onDatePicked(0, calendar);
            }

            @Override
            public void onPrevMonth() {
                views.calendarView.scrollMonth(-1);
            }

            @Override
            public void onNextMonth() {
                views.calendarView.scrollMonth(1);
            }

            @Override
            public void onOtherEvent(int type, String tag) {
            }
        });
        views.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return dlg;
    }

    private static class CalendarPickerViews {
        private TextView titleView;
        private CustomCalendarView calendarView;
        private Button cancelButton;
        private ClipViewGroup clipView;

        public CalendarPickerViews(View contentView) {
            clipView = contentView.findViewById(R.id.vClip);
            titleView = contentView.findViewById(R.id.tv_title);
            calendarView = contentView.findViewById(R.id.vCalendarPicker);
            cancelButton = contentView.findViewById(R.id.vCancel);
        }
    }

}

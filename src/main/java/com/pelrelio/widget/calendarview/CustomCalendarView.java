/*
 * Builds the whole grid in code: a header row, a week-name row, and six rows of seven day cells.
 * The shown month and the selected day are kept as separate calendars. refresh redraws every cell
 * from them, so each setter calls it after changing state. Each day cell carries its own date as a
 * tag, and the click handler hands that tag on. The previous and next buttons only tell the
 * listener; the month moves only when the host calls scrollMonth.
 */
package com.pelrelio.widget.calendarview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrelio.R;

import java.util.Calendar;
import java.util.List;

/**
 * Month calendar: a header with previous and next, a row of week-day names and six weeks of days.
 * A tap on a day selects it and tells the listener; with the today limit on, later days are
 * disabled.
 */
public class CustomCalendarView extends LinearLayout {

    /**
     * Only its year and month matter to refresh. scrollMonth first sets it to day 1, so adding
     * months always lands on the first of the target month.
     */
    private final Calendar month = Calendar.getInstance();
    /**
     * Held as a clone, so later edits to the caller's calendar do not move the selection.
     */
    private Calendar selectDay;
    private boolean todayLimit;
    private CalendarClickListener listener;
    private TextView monthView;
    private final TextView[] weekViews = new TextView[7];
    /**
     * Six weeks always suffice: at most 6 leading days plus 31 days is 37 cells out of 42.
     */
    private final TextView[] dayViews = new TextView[42];

    public CustomCalendarView(Context context, Calendar day) {
        super(context);
        init();
        // init must come first, because refresh writes into the cells that init creates.
        setSelectDay(day);
    }

    public CustomCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
        setSelectDay(Calendar.getInstance());
    }

    private void init() {
        setOrientation(VERTICAL);
        LinearLayout header = row();
        TextView prev = cell(header, getContext().getString(R.string.calendar_prev));
        monthView = cell(header, "");
        TextView next = cell(header, getContext().getString(R.string.calendar_next));
        prev.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onPrevMonth();
            }
        });
        next.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onNextMonth();
            }
        });
        LinearLayout week = row();
        for (int i = 0; i < 7; i++) {
            weekViews[i] = cell(week, "");
        }
        for (int r = 0; r < 6; r++) {
            LinearLayout days = row();
            for (int i = 0; i < 7; i++) {
                final TextView dayView = cell(days, "");
                // The selector draws the states that refresh sets, selected and enabled.
                dayView.setBackgroundResource(R.drawable.calendar_day_selector);
                dayView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A disabled cell does not fire this, so days outside the month or past
                        // the limit are never reported.
                        onDayClick((Calendar) v.getTag());
                    }
                });
                // Cells fill row by row, the same order in which refresh walks them.
                dayViews[r * 7 + i] = dayView;
            }
        }
    }

    private LinearLayout row() {
        LinearLayout row = new LinearLayout(getContext());
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return row;
    }

    private TextView cell(LinearLayout row, String text) {
        TextView view = new TextView(getContext());
        view.setGravity(Gravity.CENTER);
        view.setMinHeight(getResources().getDimensionPixelSize(R.dimen.calendar_cell_height));
        view.setTextColor(getResources().getColorStateList(R.color.calendar_day_text));
        view.setText(text);
        // A width of 0 with weight 1 splits each row into equal columns.
        row.addView(view, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        return view;
    }

    private void onDayClick(Calendar day) {
        // onDaySelectStart comes before the selection changes; the other two events come after the
        // grid shows the new day.
        if (listener != null) listener.onDaySelectStart(day);
        selectDay = (Calendar) day.clone();
        refresh();
        if (listener != null) listener.onDaySelected(day);
        if (listener != null) listener.onDateSelected(day);
    }

    private void refresh() {
        // MONTH is 0-based, so March 2024 shows "2024-03".
        monthView.setText(String.format("%d-%02d", month.get(Calendar.YEAR), month.get(Calendar.MONTH) + 1));
        Calendar day = (Calendar) month.clone();
        day.set(Calendar.DAY_OF_MONTH, 1);
        // Moves back to the Sunday on or before the 1st. When the 1st is a Wednesday (DAY_OF_WEEK
        // 4), it goes back 3 days.
        day.add(Calendar.DAY_OF_MONTH, -(day.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY));
        Calendar today = Calendar.getInstance();
        for (TextView dayView : dayViews) {
            boolean inMonth = day.get(Calendar.MONTH) == month.get(Calendar.MONTH);
            dayView.setText(inMonth ? String.valueOf(day.get(Calendar.DAY_OF_MONTH)) : "");
            // day keeps the time of day of the month calendar. An instant later today would count
            // as after today, so the sameDay test keeps today itself enabled.
            dayView.setEnabled(inMonth && !(todayLimit && day.after(today) && !sameDay(day, today)));
            dayView.setSelected(inMonth && sameDay(day, selectDay));
            // A clone is needed because day keeps advancing through the loop.
            dayView.setTag(day.clone());
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
    }

    private static boolean sameDay(Calendar a, Calendar b) {
        // Compares year and day of year and ignores the time of day. A null b never matches.
        return b != null && a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Index 0 is Sunday.
     */
    public void setWeekStr(List<String> weeks) {
        // With fewer than seven names only the first cells are filled, and any names past seven
        // are ignored.
        for (int i = 0; i < 7 && i < weeks.size(); i++) {
            weekViews[i].setText(weeks.get(i));
        }
    }

    /**
     * Shows the month of day, with day selected. The calendar passed in is not changed.
     */
    public void setSelectDay(Calendar day) {
        selectDay = (Calendar) day.clone();
        // month takes the day's instant, so the month that holds the day is the one shown.
        month.setTimeInMillis(day.getTimeInMillis());
        refresh();
    }

    public void setTodayLimit(boolean todayLimit) {
        this.todayLimit = todayLimit;
        // Redraws at once, so days after today are disabled or enabled again without any further
        // call.
        refresh();
    }

    /**
     * Moves the shown month by n: +1 is the next month, -1 the previous one.
     */
    public void scrollMonth(int n) {
        month.set(Calendar.DAY_OF_MONTH, 1);
        month.add(Calendar.MONTH, n);
        // The selection is kept when it falls outside the new month; it is simply not highlighted
        // there.
        refresh();
    }

    public void setOnClickListener(CalendarClickListener listener) {
        // An overload of View's setter, not an override. A null listener silences events, since
        // every call site checks for null.
        this.listener = listener;
    }

    /**
     * Each host overrides the events it needs.
     */
    public interface CalendarClickListener {
        default void onDaySelectStart(Calendar calendar) {
        }

        default void onDaySelected(Calendar calendar) {
        }

        default void onPrevMonth() {
        }

        default void onNextMonth() {
        }

        default void onOtherEvent(int type, String tag) {
        }

        // alarm tab
        default void onDateSelected(Calendar calendar) {
        }

        default void onDayFocus(Calendar calendar) {
        }

        default void onWeekSelected(int day, String name) {
        }

        // play area
        default void onDateChanged(Calendar month) {
        }

        default void onMonthChanged(int month, String direction) {
        }
    }

    // play area
    /** The timeline's name for scrollMonth. */
    public void moveMonth(int n) {
        scrollMonth(n);
    }
}

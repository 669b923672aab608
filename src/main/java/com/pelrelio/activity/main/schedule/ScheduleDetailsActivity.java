/*
 * Edits one schedule entry, or builds a new one, and saves it by sending the whole schedule to the
 * SDK. onCreate reads the schedule and the optional entry from the intent. prepareSchedule then
 * swaps them for copies, with the edited entry placed in the copied list. The repeat and time
 * pickers report back through onRepeatChanged and onTimePicked, which write into that entry. The
 * title-bar button checks the fields and calls saveSchedule, and on success the SDK's returned
 * schedule goes back to the caller with result code 1001.
 */
package com.pelrelio.activity.main.schedule;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;

import com.pelrelio.R;
import com.pelrelio.activity.iot.CustomDayListDialogFragment;
import com.pelrelio.activity.iot.RepeatTypeData;
import com.pelrelio.activity.iot.RepeatTypeListener;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.myview.AutoFitTextView;
import com.pelrelio.widget.ScheduleTimePickerDialogFragment;
import com.pelrelio.widget.dialog.ConfirmListener;
import com.pelrelio.widget.dialog.PwInfoDialog;
import com.xmcamera.core.model.XmSchedule;
import com.xmcamera.core.model.XmScheduleDetails;

import hb.BindLogger;

import threads.ThreadUtils;

import java.util.ArrayList;

import p8.TimePickListener;

import timeutil.TimeConverter;
import timeutil.TimeTextFormatter;

import z3.DeviceInfoFormatter;

public class ScheduleDetailsActivity extends BaseActivity implements RepeatTypeListener, TimePickListener {

    /**
     * Holds the details screen's views, looked up once from the decor view in onCreate.
     */
    private static class ScheduleDetailsViews {
        private RelativeLayout titleBar;
        private ImageButton backButton;
        private ImageView titleIcon;
        private AutoFitTextView titleText;
        private LinearLayout moreButton;
        private LinearLayout repeatLayout;
        private TextView repeatText;
        private LinearLayout onLayout;
        private TextView onTimeText;
        private LinearLayout offLayout;
        private TextView offTimeText;

        public ScheduleDetailsViews(View contentView) {
            titleBar = contentView.findViewById(R.id.vTitleAll);
            backButton = contentView.findViewById(R.id.btn_bar_back);
            titleIcon = contentView.findViewById(R.id.iv_title_icon);
            titleText = contentView.findViewById(R.id.tv_bar_title);
            moreButton = contentView.findViewById(R.id.vMore);
            repeatLayout = contentView.findViewById(R.id.vRepeat);
            repeatText = contentView.findViewById(R.id.vRepeatType);
            onLayout = contentView.findViewById(R.id.vOn);
            onTimeText = contentView.findViewById(R.id.vOnTime);
            offLayout = contentView.findViewById(R.id.vOff);
            offTimeText = contentView.findViewById(R.id.vOffTime);
        }
    }

    /**
     * Kept in step with details by initViews and onRepeatChanged, and used to seed the repeat
     * dialog.
     */
    private int dayMask;

    private final String TAG = "ScheduleDetails";


    private XmSchedule schedule;
    private XmScheduleDetails details;

    ScheduleDetailsViews views;

    /**
     * Leaves details non-null, and initViews and every listener depend on that. A new entry
     * defaults to all seven days and minutes 540 to 1080. An existing entry is replaced in the
     * copied list by a field-by-field copy, so edits never touch the parcelled original.
     */
    private void prepareSchedule() {
        schedule = new XmSchedule(schedule.getCameraId(),
                schedule.getUserId(), schedule.getVer(), schedule.getOnlyGet(), schedule.getExtern(), schedule.getExt(),
                new ArrayList<XmScheduleDetails>(schedule.getItems()));
        if (null == details) {
            // 默认每天开放，9:00 至 18:00
            details = new XmScheduleDetails();
            details.setSunday(1);
            details.setMonday(1);
            details.setTuesday(1);
            details.setWednesday(1);
            details.setThursday(1);
            details.setFriday(1);
            details.setSaturday(1);

            details.setStartMinute(540);
            details.setEndMinute(1080);

        } else {
            // If no element equals the passed entry, nothing is removed and the list gains the
            // copy as an extra item.
            schedule.getItems().remove(details);
            details = new XmScheduleDetails(details.getSunday(), details.getMonday(), details.getTuesday(),
                    details.getWednesday(), details.getThursday(), details.getFriday(), details.getSaturday(),
                    details.getOccupied(), details.getActive(), details.getExtern(),
                    details.getStartMinute(), details.getEndMinute(), details.getExt());

        }

        // The other entries stay, so the save sends the whole schedule with this item.
        schedule.getItems().add(details);
    }


    /**
     * Reverse of computeDayMask: each bit sets one day flag to 1 or 0. Example: 0x45 sets Monday,
     * Wednesday and Sunday to 1 and the other four to 0.
     */
    private void applyDayMask(int dayMask) {
        details.setSunday((dayMask & (1 << 6)) > 0 ? 1 : 0);

        details.setMonday((dayMask & (1 << 0)) > 0 ? 1 : 0);

        details.setTuesday((dayMask & (1 << 1)) > 0 ? 1 : 0);

        details.setWednesday((dayMask & (1 << 2)) > 0 ? 1 : 0);

        details.setThursday((dayMask & (1 << 3)) > 0 ? 1 : 0);

        details.setFriday((dayMask & (1 << 4)) > 0 ? 1 : 0);

        details.setSaturday((dayMask & (1 << 5)) > 0 ? 1 : 0);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.iot_one_scheduler);
        views = new ScheduleDetailsViews(getWindow().getDecorView());
        views.titleText.setText(R.string.add_schedule);

        schedule = getIntent().getParcelableExtra("schedule");
        details = getIntent().getParcelableExtra("scheduleDetails");
        // The intent extras are replaced by copies here, before any view reads them.
        prepareSchedule();
    }

    /**
     * Uses the same bit layout as ScheduleActivity's computeDayMask. Monday to Friday alone give
     * 0x1F (31).
     */
    private int computeDayMask() {
        int dayMask = 0;
        if (details.getSunday() == 1) {
            dayMask |= 1 << 6; // 0x40
        }

        if (details.getMonday() == 1) {
            dayMask |= 1 << 0; // 0x01
        } else {
            dayMask &= ~(1 << 0);
        }

        if (details.getTuesday() == 1) {
            dayMask |= 1 << 1; // 0x02
        } else {
            dayMask &= ~(1 << 1);
        }

        if (details.getWednesday() == 1) {
            dayMask |= 1 << 2; // 0x04
        } else {
            dayMask &= ~(1 << 2);
        }

        if (details.getThursday() == 1) {
            dayMask |= 1 << 3; // 0x08
        } else {
            dayMask &= ~(1 << 3);
        }

        if (details.getFriday() == 1) {
            dayMask |= 1 << 4; // 0x10
        } else {
            dayMask &= ~(1 << 4);
        }

        if (details.getSaturday() == 1) {
            dayMask |= 1 << 5; // 0x20
        } else {
            dayMask &= ~(1 << 5);
        }

        return dayMask;
    }

    @Override
    protected void initViews() {

        // Starts from the entry, so the repeat dialog opens with its current days.
        dayMask = computeDayMask();
        views.repeatText.setText(RepeatTypeData.getLabel(context, dayMask));


        int onTotalMinutes = details.getStartMinute();
        String on = TimeTextFormatter.format(TimeConverter.fromMinutes(onTotalMinutes));
        views.onTimeText.setText(on);
        int offTotalMinutes = details.getEndMinute();
        String off = TimeTextFormatter.format(TimeConverter.fromMinutes(offTotalMinutes));
        views.offTimeText.setText(off);

        views.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        views.repeatLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogFragment newFragment = CustomDayListDialogFragment.newInstanceForWeeks(dayMask);
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                newFragment.show(ft, "custom");
            }
        });

        views.onLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 0 here and 1 below are the values onTimePicked tests to pick the start or end
                // minute.
                DialogFragment newFragment = ScheduleTimePickerDialogFragment.newInstance(0);
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                newFragment.show(ft, "on");
            }
        });

        views.offLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogFragment newFragment = ScheduleTimePickerDialogFragment.newInstance(1);
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                newFragment.show(ft, "off");
            }
        });

        // 标题栏右侧按钮：校验后保存
        views.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty repeat label stops the save without any message.
                if (TextUtils.isEmpty(views.repeatText.getText())) {
                    return;
                }
                new StringBuilder().append("onClick: ").append(TextUtils.isEmpty(views.onTimeText.getText()));
                new StringBuilder().append("onClick: ").append(TextUtils.isEmpty(views.offTimeText.getText()));
                if (TextUtils.isEmpty(views.onTimeText.getText()) || TextUtils.isEmpty(views.offTimeText.getText())) {
                    BindLogger.toast(context, R.string.iot_schedule_no_time_setting);
                    return;
                }
                // Equal start and end minutes, such as both 540, are refused with a dialog that
                // only offers OK.
                if (details.getStartMinute() == details.getEndMinute()) {
                    PwInfoDialog dialog = new PwInfoDialog(context);
                    dialog.setContent(R.string.iot_schedule_open_close_same);
                    dialog.hideCancelButton();
                    dialog.setOkText(R.string.confirm, new ConfirmListener() {
                        @Override
                        public void onConfirm() {
                        }
                    });
                    dialog.show();
                    return;
                }
                saveSchedule();
            }
        });
    }


    /**
     * Shows progress on the UI thread, then calls the SDK on a background thread. Each outcome
     * goes back through runOnUiThread to hide progress before it shows a toast or finishes.
     */
    public void saveSchedule() {
        showProgress();
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    // Saving always turns the entry on and sets onlyGet to 0, as the other save
                    // paths do.
                    details.setActive(1);
                    schedule.setOnlyGet(0);
                    new StringBuilder().append("ScheduleDetails xmSchedule schedule: ")
                            .append(new DeviceInfoFormatter().format(schedule));
                    XmSchedule xmSchedule = xmSdk.xmSchedule(schedule);
                    new StringBuilder().append("ScheduleDetails xmSchedule res: ")
                            .append(new DeviceInfoFormatter().format(xmSchedule));
                    // A null result and any exception both end in the same failure toast, and the
                    // screen stays open for another try.
                    if (xmSchedule == null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideProgress();
                                showSetFailed();
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideProgress();
                                returnResult(xmSchedule);
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideProgress();
                            showSetFailed();
                        }
                    });
                }

            }
        });
    }

    private void showSetFailed() {
        BindLogger.toast(context, R.string.set_fail);
    }

    /**
     * ScheduleActivity checks for code 1001 and the "schedule" extra, then replaces its schedule
     * with this one.
     */
    private void returnResult(XmSchedule xmSchedule) {
        Intent intent = new Intent();
        intent.putExtra("schedule", xmSchedule);
        setResult(1001, intent);
        finish();
    }

    @Override
    public void onRepeatChanged(int repeat) {
        // The mask is stored and applied together, so the next dialog opens with the days just
        // chosen.
        dayMask = repeat;
        applyDayMask(dayMask);

        views.repeatText.setText(RepeatTypeData.getLabel(context, repeat));
    }


    @Override
    public void onTimePicked(int openOrClose, int selectTime) {
        String timeText = TimeTextFormatter.format(TimeConverter.fromMinutes(selectTime));
        // Any other value changes neither time; only the text is formatted.
        if (openOrClose == 0) {
            // 开时间
            details.setStartMinute(selectTime);
            views.onTimeText.setText(timeText);
        } else if (openOrClose == 1) {
            // 关时间
            details.setEndMinute(selectTime);
            views.offTimeText.setText(timeText);
        }
    }
}

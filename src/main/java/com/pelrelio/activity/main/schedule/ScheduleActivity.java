/*
 * Lists a camera's schedule entries in a swipeable RecyclerView; each entry has a start and end
 * minute, seven day flags and an active flag. The XmSchedule arrives in the intent under
 * "schedule". If its onlyGet is 1, ScheduleFetchTask loads the entries from the SDK and refills
 * the same list in place. Adding or tapping an entry opens the details screen, and a result with
 * code 1001 replaces the whole schedule. The row switch and DeleteClickListener write the whole
 * schedule back through xmSchedule. Successful fetches, detail results and deletions end in
 * sortAndRefresh, which orders the entries and hands them to the adapter.
 */
package com.pelrelio.activity.main.schedule;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.pelrelio.R;
import com.pelrelio.activity.iot.RepeatTypeData;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.myview.AutoFitTextView;
import com.pelrelio.widget.common.button.CommonButton;
import com.pelrelio.widget.common.recycleview.CommonRecycleView;
import com.pelrelio.widget.common.recycleview.CommonRecycleViewItem;
import com.pelrelio.widget.common.recycleview.CustomDividerItemDecoration;
import com.pelrelio.widget.switchbtn.PwSwitch;
import com.xmcamera.core.model.XmSchedule;
import com.xmcamera.core.model.XmScheduleDetails;
import com.xmcamera.core.sys.XmSdkManager;
import com.xmcamera.core.sysInterface.IXmSystem;

import hb.BindLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import navigation.BindNavigator;

import timeutil.TimeConverter;
import timeutil.TimeTextFormatter;

import z3.DeviceInfoFormatter;

public class ScheduleActivity extends BaseActivity {


    public final String TAG = "Schedule";


    /**
     * Holds the list screen's views, looked up once from the decor view in onCreate.
     */
    private static class ScheduleViews {
        private RelativeLayout titleBar;
        private ImageButton backButton;
        private ImageView titleIcon;
        private AutoFitTextView titleText;
        private ImageButton moreButton;

        private CommonRecycleView recyclerView;
        private LinearLayout emptyView;
        private CommonButton addButton;

        public ScheduleViews(View contentView) {
            titleBar = contentView.findViewById(R.id.vTitleAll);
            backButton = contentView.findViewById(R.id.btn_bar_back);
            titleIcon = contentView.findViewById(R.id.iv_title_icon);
            titleText = contentView.findViewById(R.id.tv_bar_title);
            moreButton = contentView.findViewById(R.id.vMore);

            recyclerView = contentView.findViewById(R.id.vRecyclerView);
            emptyView = contentView.findViewById(R.id.vEmptyView);
            addButton = contentView.findViewById(R.id.tvAdd);
        }
    }


    ScheduleViews views;
    /**
     * Shared with the adapter, its row listeners and DeleteClickListener. A details result can
     * replace it whole, so code should read items through this field and not keep an old list.
     */
    XmSchedule schedule;
    ScheduleAdapter adapter;
    IXmSystem xmSystem;


    /**
     * Sorts by start minute, and by end minute when the starts are equal. Example: (600,700),
     * (540,1080), (540,900) become (540,900), (540,1080), (600,700).
     */
    void sortAndRefresh() {
        if (schedule.getItems().size() > 1) {
            Collections.sort(schedule.getItems(), new Comparator<XmScheduleDetails>() {
                @Override
                public int compare(XmScheduleDetails o1, XmScheduleDetails o2) {
                    int ret = 0;
                    // When either side is null the result stays 0, so the pair counts as equal.
                    if (null != o1 && null != o2) {
                        int startMinute1 = o1.getStartMinute();
                        int startMinute2 = o2.getStartMinute();
                        if (startMinute1 != startMinute2) {
                            // A negative difference puts o1 first: 540 against 600 gives -60.
                            ret = startMinute1 - startMinute2;
                        } else {
                            int endMinute1 = o1.getEndMinute();
                            int endMinute2 = o2.getEndMinute();
                            ret = endMinute1 - endMinute2;
                        }
                    }
                    return ret;
                }
            });
        }
        // Runs even with zero or one item, so the adapter still gets the list after the schedule
        // is replaced.
        adapter.g0(schedule.getItems());
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.iot_schedulers);
        views = new ScheduleViews(getWindow().getDecorView());
        views.titleText.setText(R.string.iot_schedule);
        views.moreButton.setVisibility(View.INVISIBLE);

        xmSystem = XmSdkManager.getInstance();

        // initViews dereferences this field to build the adapter and to check onlyGet, so it has
        // to be set first.
        schedule = getIntent().getParcelableExtra("schedule");
        new StringBuilder().append("onCreate schedule: ").append(new DeviceInfoFormatter().format(schedule));
    }

    @Override
    protected void initViews() {
        views.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        views.addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putParcelable("schedule", schedule);
                // No scheduleDetails extra is passed, so the details screen builds a new entry.
                BindNavigator.openScheduleDetails(context, bundle, new ActivityResultCallback() {
                    @Override
                    public void onResult(int requestId, int resultId, Intent data) {
                        // 1001 is the code ScheduleDetailsActivity sets after a successful save.
                        // Any other result leaves the list unchanged.
                        if (null != data && resultId == 1001) {
                            schedule = data.getParcelableExtra("schedule");
                            sortAndRefresh();
                        }
                    }
                });
            }
        });

        views.recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter starts on the schedule's own item list, which ScheduleFetchTask later
        // refills in place.
        adapter = new ScheduleAdapter(schedule.getItems());
        views.recyclerView.setAdapter(adapter);
        views.recyclerView.setEmptyView(views.emptyView);
        views.recyclerView.setItemAnimator(new DefaultItemAnimator());
        views.recyclerView.addItemDecoration(new CustomDividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        // Only an onlyGet value of 1 starts a fetch. Any other value shows the passed-in items as
        // they are.
        if (schedule.getOnlyGet() == 1) {
            ScheduleFetchTask task = new ScheduleFetchTask();
            task.execute(schedule);
        }
    }


    /**
     * Looks up each row's views once per holder, so later binds by convert reuse them.
     */
    static class ItemViewHolder extends BaseViewHolder {
        private TextView timeText;
        private LinearLayout switchRow;
        private TextView periodLabel;
        private PwSwitch enableSwitch;
        private TextView daysText;
        private CommonRecycleViewItem swipeView;
        private LinearLayout contentView;
        private LinearLayout deleteButton;

        ItemViewHolder(View view) {
            super(view);
            timeText = view.findViewById(R.id.vTime);
            switchRow = view.findViewById(R.id.vSwitchRow);
            periodLabel = view.findViewById(R.id.vPeriod);
            enableSwitch = view.findViewById(R.id.vSwitch);
            daysText = view.findViewById(R.id.vDays);
            swipeView = view.findViewById(R.id.vSwipe);
            contentView = view.findViewById(R.id.vContent);
            deleteButton = view.findViewById(R.id.vDelete);
        }
    }


    /**
     * Binds each entry to a row and wires the row's switch, tap and delete actions. Inner class,
     * so it reads and writes the activity's current schedule.
     */
    class ScheduleAdapter extends BaseQuickAdapter<XmScheduleDetails, ItemViewHolder> {


        public ScheduleAdapter(@Nullable List<XmScheduleDetails> data) {
            super(R.layout.iot_scheduler_item, data);
        }

        ScheduleActivity getActivity() {
            return ScheduleActivity.this;
        }

        /**
         * Packs the seven day flags into bits: Monday is bit 0 through Saturday bit 5, and Sunday
         * is bit 6. A flag counts only when its getter returns exactly 1. Example: Monday,
         * Wednesday and Sunday give 0x01 | 0x04 | 0x40 = 0x45 (69).
         */
        private int computeDayMask(XmScheduleDetails details) {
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
        protected void convert(final ItemViewHolder holder, final XmScheduleDetails details) {
            // 使监听的 view 宽度等于屏幕宽度
            DisplayMetrics dm = ScheduleActivity.this.getResources().getDisplayMetrics();
            // The content row is made as wide as the screen, so the delete button lies outside the
            // visible width until the row is swiped.
            int screenWidth = dm.widthPixels;
            LinearLayout.LayoutParams contentLayoutParams = new LinearLayout.LayoutParams(screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            holder.contentView.setLayoutParams(contentLayoutParams);

            // Rows are recycled, so a swipe left open on an earlier item is closed here.
            holder.swipeView.reset();
            holder.periodLabel.setText(R.string.iot_open_period);
            int onTotalMinutes = details.getStartMinute();
            String on = TimeTextFormatter.format(TimeConverter.fromMinutes(onTotalMinutes));
            int offTotalMinutes = details.getEndMinute();
            String off = TimeTextFormatter.format(TimeConverter.fromMinutes(offTotalMinutes));
            // Start and end are minute counts, formatted separately and joined with a dash.
            holder.timeText.setText(String.format("%s-%s", on, off));

            int dayMask = computeDayMask(details);
            String dayMaskLabel = RepeatTypeData.getLabel(ScheduleActivity.this.context, dayMask);
            holder.daysText.setText(dayMaskLabel);


            // The listener is removed before the bound state is set, so a callback from setState
            // cannot reach a listener left over from a recycled item.
            holder.enableSwitch.setOnStateChangeListener(null);
            holder.enableSwitch.setState(details.getActive() == 1);
            // Direct touches are turned off; in this code the switch only changes through the
            // switchRow click, which calls setState.
            holder.enableSwitch.setTouchEnable(false);
            holder.enableSwitch.setOnStateChangeListener(new PwSwitch.OnStateChangeListener() {
                @Override
                public void onStateChanged(boolean b) {
                    AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected void onPreExecute() {
                            showProgress();
                        }

                        @Override
                        protected Void doInBackground(Void... voids) {
                            // Edits the entry inside the activity's schedule, then sends the whole
                            // schedule with onlyGet 0.
                            details.setActive(b ? 1 : 0);
                            schedule.setOnlyGet(0);
                            xmSystem.xmSchedule(schedule);
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void aVoid) {
                            hideProgress();
                        }
                    };
                    task.execute();
                }
            });

            holder.switchRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A nonzero scroll means the delete button is showing. The rebind runs
                    // convert, whose reset closes the row, and the tap does nothing more.
                    if (holder.swipeView.getScrollX() != 0) {
                        //  如果删除View处于显示状态，就复位
                        notifyDataSetChanged();
                        return;
                    }
                    // Rebinding first closes any other row that was left open.
                    notifyDataSetChanged();
                    holder.enableSwitch.setState(!holder.enableSwitch.getState());
                }
            });

            holder.contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (holder.swipeView.getScrollX() != 0) {
                        //  如果删除View处于显示状态，就复位
                        notifyDataSetChanged();
                        return;
                    }
                    notifyDataSetChanged();
                    Bundle bundle = new Bundle();
                    // The full schedule and the entry go together, so the details screen can swap
                    // this entry within the whole list.
                    bundle.putParcelable("schedule", schedule);
                    bundle.putParcelable("scheduleDetails", details);
                    BindNavigator.openScheduleDetails(ScheduleActivity.this, bundle, new ActivityResultCallback() {

                        @Override
                        public void onResult(int requestId, int resultId, Intent data) {
                            if (null != data && resultId == 1001) {
                                schedule = data.getParcelableExtra("schedule");
                                sortAndRefresh();
                            }
                        }
                    });
                }
            });
            // Each bind gives the button a listener for the entry now in this row.
            holder.deleteButton.setOnClickListener(new DeleteClickListener(this, details));
        }


        /**
         * Builds a new XmSchedule with the same fields and a new ArrayList of the items, so
         * removing from it leaves the activity's list intact.
         */
        public XmSchedule copyScheduleWithout(XmScheduleDetails itemToDelete) {
            new StringBuilder().append("copySchedule 1 schedule.getItems().size(): ").append(schedule.getItems().size());
            XmSchedule copy = new XmSchedule(schedule.getCameraId(), schedule.getUserId(), schedule.getVer(),
                    schedule.getOnlyGet(), schedule.getExtern(), schedule.getExt(), new ArrayList<XmScheduleDetails>(schedule.getItems()));
            new StringBuilder().append("copySchedule 2 schedule.getItems().size(): ").append(schedule.getItems().size());

            // List.remove(Object) drops only the first element equal to itemToDelete. If none
            // matches, the copy keeps every item.
            copy.getItems().remove(itemToDelete);

            return copy;
        }


    }


    /**
     * Reads the schedule from the SDK off the UI thread, with the progress indicator shown around
     * the call.
     */
    public class ScheduleFetchTask extends AsyncTask<XmSchedule, Void, XmSchedule> {

        @Override
        protected void onPreExecute() {
            showProgress();
        }

        @Override
        protected XmSchedule doInBackground(XmSchedule... args) {
            XmSchedule schedule = args[0];
            new StringBuilder().append("doInBackground schedule: ").append(new DeviceInfoFormatter().format(schedule));
            IXmSystem xmSystem = XmSdkManager.getInstance();
            // The schedule is sent as passed in, with its onlyGet still 1.
            XmSchedule XmSchedule = xmSystem.xmSchedule(schedule);
            return XmSchedule;
        }

        @Override
        protected void onPostExecute(XmSchedule result) {
            new StringBuilder().append("onPostExecute XmSchedule: ").append(new DeviceInfoFormatter().format(result));
            hideProgress();
            // A null result leaves the existing list as it was and shows a failure toast.
            if (result == null) {
                BindLogger.toast(context, R.string.iot_get_fail);
            } else {
                // Clearing and refilling keeps the same list object the adapter was built with.
                ScheduleActivity.this.schedule.getItems().clear();
                ScheduleActivity.this.schedule.getItems().addAll(result.getItems());
                sortAndRefresh();
            }
        }
    }
}

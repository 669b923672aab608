/*
 * Shows and changes a low-power camera's deep-sleep setting, its battery reading and an estimate
 * of remaining working time. onCreate binds the views, then reads the battery and the low-power
 * state on worker threads and posts the results back to the UI thread. User changes to the switch
 * go to the SDK through switchDeepSleep. The showingState flag marks switch updates made by code,
 * so they are not sent back to the device. showLowPowerState hides the refresh icon and reveals
 * the switch once the state is known.
 */
package com.pelrelio.activity.device;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.myview.AutoFitTextView;
import com.pelrelio.widget.switchbtn.PwSwitch;
import com.xmcamera.core.model.XmCommonControl;
import com.xmcamera.core.model.XmDeviceLowPowerState;
import com.xmcamera.core.sys.XmSdkManager;

import threads.ThreadUtils;

import java.util.Locale;

public class DeviceSettingLowPowerActivity extends BaseActivity {

    private final String logTag = "PwLog";
    private int cameraId;

    //toolbar
    private ImageButton backButton;
    private AutoFitTextView titleView;

    private ImageView stateRefreshIcon;
    private PwSwitch deepSleepSwitch;
    /**
     * True while code, not the user, is setting the switch; the state-change listener ignores
     * changes made while it is set. It is only changed on the UI thread.
     */
    private boolean showingState;
    private TextView batteryVolText;
    private TextView remainderText;

    /**
     * Must run on the UI thread. It sets the switch from psMode (1 means on), wrapping setState in
     * showingState so the listener does not echo the change, then derives a day count for the
     * remainder text.
     */
    private void showLowPowerState(XmDeviceLowPowerState lowPowerState) {

        stateRefreshIcon.setVisibility(View.GONE);
        deepSleepSwitch.setVisibility(View.VISIBLE);

        new StringBuilder().append("setData_lowPowerState.toString(): ").append(lowPowerState.toString());
        showingState = true;
        deepSleepSwitch.setState(lowPowerState.getPsMode() == 1 ? true : false);
        showingState = false;
        int expectWorkHours = lowPowerState.getExpectWorkHours();
        int expectWorkDays = expectWorkHours / 24;//预计工作天数
        // Keeps two days back, with a floor of one: 130 hours gives 5 days and shows 3, while any
        // value below 96 hours (3 days or fewer) shows 1.
        int expectTimeRemainder = (expectWorkDays > 2) ? (expectWorkDays - 2) : 1;
        remainderText.setText(String.format(Locale.getDefault(), getString(R.string.expect_time_remainder), expectTimeRemainder));
    }

    /**
     * Reads the read-only low-power values on a worker thread and shows the first entry followed
     * by a percent sign; a null result leaves the text unchanged.
     */
    private void loadBatteryVoltage() {
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {

                XmCommonControl readonlyState = XmSdkManager.getInstance().XmGetLowpowerReadonlyState(cameraId);
                if (readonlyState == null)
                    return;
                int batteryVoltage = readonlyState.getValue(0);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        batteryVolText.setText(String.format(Locale.getDefault(), "%d%%", batteryVoltage));
                    }
                });

            }
        });
    }

    /**
     * Applies the new switch state on a worker thread. A toast appears only when the SDK reports
     * success; a failed call returns the switch to its previous position.
     */
    private void switchDeepSleep(final boolean enable) {


        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                // Blocking SDK call, which is why it runs off the UI thread.
                boolean result = xmSystem.XmSetLowPowerDeepSleep(cameraId, enable);


                if (result) {
                    if (enable) {
                        showToast(R.string.enter_deep_sleep);
                    } else {
                        showToast(R.string.exit_deep_sleep_on_next_wake_up);
                    }
                } else {
                    // Puts the switch back on the UI thread, with showingState set so the reset
                    // does not start another SDK call.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showingState = true;
                            deepSleepSwitch.setState(!enable);
                            showingState = false;
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_setting_low_power);

        // Defaults to 0 when the extra is missing.
        cameraId = getIntent().getIntExtra("device_camera_id", 0);

        backButton = findViewById(R.id.btn_bar_back);
        titleView = findViewById(R.id.tv_bar_title);
        titleView.setText(getString(R.string.low_power));

        stateRefreshIcon = findViewById(R.id.vDeepSleepStateRefresh);
        deepSleepSwitch = findViewById(R.id.vDeepSleepSwitch);
        batteryVolText = findViewById(R.id.vBatteryVol);
        remainderText = findViewById(R.id.vTextExceptTimeRemainder);

        // SRC_IN keeps the icon's shape and paints it in the primary color.
        PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(getResources().getColor(R.color.color_primary), PorterDuff.Mode.SRC_IN);
        stateRefreshIcon.setImageResource(R.drawable.info_upgrade);
        stateRefreshIcon.setColorFilter(colorFilter);


        // loadBatteryVoltage schedules its own task, so the battery and state reads run as
        // separate worker tasks. When the state is null, showLowPowerState is never called.
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                loadBatteryVoltage();

                final XmDeviceLowPowerState lowPowerState = xmSystem.XmLowPowerState(cameraId);

                if (lowPowerState == null)
                    return;

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showLowPowerState(lowPowerState);
                    }
                });
            }
        });

        backButton.setOnClickListener(this);
        deepSleepSwitch.setOnStateChangeListener(new PwSwitch.OnStateChangeListener() {
            @Override
            public void onStateChanged(boolean isOn) {
                // Only changes made by the user reach the device.
                if (!showingState) {
                    switchDeepSleep(isOn);
                }
            }
        });

    }


    /**
     * Handles the toolbar back button registered in onCreate; other ids do nothing.
     */
    @Override
    protected void onViewClick(int id) {
        if (id == R.id.btn_bar_back) {
            finish();
        }
    }

}

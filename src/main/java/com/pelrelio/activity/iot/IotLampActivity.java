/*
 * Shows one lamp as four tab pages above a fixed bar of switch, auto-change and speed texts.
 * onCreate reads the lamp record from the SDK and builds the pages from copies of its values;
 * initViews binds the tabs and the bar. Bar changes go through send, which writes a changed copy
 * in the background and replaces the record only on success. The page fragments instead call the
 * set methods from background work and then the matching on..Set method, which updates the record.
 */
package com.pelrelio.activity.iot;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;
import com.xmcamera.core.model.XmIotLamp;
import com.xmcamera.core.model.XmSchedule;

import java.util.ArrayList;

import hb.BindLogger;
import navigation.BindNavigator;

/**
 * Settings of one smart lamp (opened from the device list with the lamp's uuid): a tab each for
 * on/off, brightness, colour and auto colour change, the auto-change switch and speed, and the
 * lamp's schedules. The lamp's state is read from the SDK on open and every change is sent back.
 */
public class IotLampActivity extends BaseActivity implements IotLampHost, NumPickerListener {
    String uuid;
    int cameraId;
    /** The lamp as last read or accepted. */
    XmIotLamp lamp;
    Fragment[] pages;
    TextView switchText, autoChangeText, speedText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.iot_lamp);
        uuid = getIntent().getStringExtra("uuid");
        // It defaults to 0 when absent and is used only for the schedule editor.
        cameraId = getIntent().getIntExtra("cameraId", 0);
        ((TextView) findViewById(R.id.tv_bar_title)).setText(getIntent().getStringExtra("deviceName"));
        lamp = xmSdk.xmGetIotLamp(uuid);
        // Without a record there is nothing to show or send, so the screen closes.
        if (lamp == null) {
            BindLogger.show(this, R.string.iot_get_fail);
            finish();
            return;
        }
        // The array index is the tab index that showPage uses; the colour and palette are copied
        // so the pages' states share no arrays with the record.
        pages = new Fragment[]{IotLampSwitchFragment.newInstance(),
                IotLampBrightFragment.newInstance(new IotLampBrightFragment.BrightState(lamp.colorTemp, lamp.brightness), true),
                IotLampColorControlFragment.newInstance(new IotLampColorControlFragment.ColorState(lamp.color.clone()), true),
                IotLampColorAutoChangeFragment.newInstance(new IotLampColorAutoChangeFragment.PaletteState(copy(lamp.palette)), true)};
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // After a recreation the restored pages give way to the new ones.
        for (Fragment restored : getSupportFragmentManager().getFragments()) {
            ft.remove(restored);
        }
        // Every page is added but only the first stays visible, so switching tabs keeps each
        // page's state.
        for (int i = 0; i < pages.length; i++) {
            ft.add(R.id.vLampPage, pages[i]);
            if (i > 0) {
                ft.hide(pages[i]);
            }
        }
        // commitNow adds the pages at once, before showPage can hide or show them.
        ft.commitNow();
    }

    @Override
    protected void initViews() {
        // onCreate may have finished without a record, and then nothing is bound.
        if (lamp == null) {
            return;
        }
        findViewById(R.id.btn_bar_back).setOnClickListener(v -> finish());
        int[] tabs = {R.id.vTabSwitch, R.id.vTabBright, R.id.vTabColor, R.id.vTabAuto};
        for (int i = 0; i < tabs.length; i++) {
            final int page = i;
            findViewById(tabs[i]).setOnClickListener(v -> showPage(page));
        }
        switchText = findViewById(R.id.tvSwitch);
        autoChangeText = findViewById(R.id.vAutoChange);
        speedText = findViewById(R.id.vSpeed);
        autoChangeText.setOnClickListener(v -> {
            // This is a copy, so the record changes only when the lamp accepts the new state.
            XmIotLamp next = lamp.copy();
            next.autoChange = !lamp.autoChange;
            send(next);
        });
        // The picker opens at the current speed, and the number chosen arrives in onNumPicked.
        speedText.setOnClickListener(v -> NumPickerDialogFragment.newInstance(lamp.autoChangeSpeed)
                .show(getSupportFragmentManager(), "speed"));
        findViewById(R.id.vSchedule).setOnClickListener(v -> {
            // Opens the schedule editor with an empty schedule for this camera id and onlyGet set
            // to 1.
            XmSchedule schedule = new XmSchedule();
            schedule.setCameraId(cameraId);
            schedule.setOnlyGet(1);
            schedule.setItems(new ArrayList<>());
            Bundle bundle = new Bundle();
            bundle.putParcelable("schedule", schedule);
            BindNavigator.openScheduleEditor(this, bundle, null);
        });
        refresh();
    }

    void showPage(int page) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < pages.length; i++) {
            if (i == page) {
                ft.show(pages[i]);
            } else {
                ft.hide(pages[i]);
            }
        }
        ft.commit();
    }

    /**
     * It uses the views bound in initViews, so it must not run before them.
     */
    void refresh() {
        switchText.setText(lamp.on ? R.string.iot_lamp_on : R.string.iot_lamp_off);
        autoChangeText.setText(lamp.autoChange ? R.string.iot_auto_change_on : R.string.iot_auto_change_off);
        speedText.setText(getString(R.string.iot_auto_change_speed, lamp.autoChangeSpeed));
    }

    /** Sends the whole state in the background; the record and the views change only when the lamp took it. */
    void send(final XmIotLamp next) {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected void onPreExecute() {
                showLoading();
            }

            @Override
            protected Boolean doInBackground(Void... voids) {
                return xmSdk.xmSetIotLamp(uuid, next);
            }

            @Override
            protected void onPostExecute(Boolean ok) {
                hideLoading();
                if (ok) {
                    lamp = next;
                    refresh();
                } else {
                    BindLogger.show(IotLampActivity.this, R.string.set_fail);
                }
            }
        }.execute();
    }

    @Override
    public void switchLamp() {
        XmIotLamp next = lamp.copy();
        next.on = !lamp.on;
        send(next);
    }

    /**
     * Called off the main thread, it builds a changed copy and sends it without touching the
     * record; onLampBrightnessSet updates the record after success.
     */
    @Override
    public boolean setLampBrightness(int colorTemp, int brightness) {
        XmIotLamp next = lamp.copy();
        next.colorTemp = colorTemp;
        next.brightness = brightness;
        return xmSdk.xmSetIotLamp(uuid, next);
    }

    @Override
    public void onLampBrightnessSet(int colorTemp, int brightness) {
        lamp.colorTemp = colorTemp;
        lamp.brightness = brightness;
    }

    @Override
    public boolean setLampColor(float[] color) {
        XmIotLamp next = lamp.copy();
        // The array is cloned so that later edits of the caller's array don't reach the copy.
        next.color = color.clone();
        return xmSdk.xmSetIotLamp(uuid, next);
    }

    @Override
    public void onLampColorSet(float[] color) {
        // The array is cloned for the same reason, so the record keeps its own array.
        lamp.color = color.clone();
    }

    @Override
    public boolean setLampAutoChangeColors(float[][] palette) {
        XmIotLamp next = lamp.copy();
        next.palette = copy(palette);
        return xmSdk.xmSetIotLamp(uuid, next);
    }

    @Override
    public void onLampAutoChangeColorsSet(float[][] palette) {
        lamp.palette = copy(palette);
    }

    @Override
    public void onNumPicked(int num) {
        XmIotLamp next = lamp.copy();
        next.autoChangeSpeed = num;
        send(next);
    }

    /**
     * This is a deep copy: each row is cloned, so the result shares no array with the input, and
     * an empty palette gives an empty one.
     */
    static float[][] copy(float[][] palette) {
        float[][] c = new float[palette.length][];
        for (int i = 0; i < palette.length; i++) {
            c[i] = palette[i].clone();
        }
        return c;
    }
}

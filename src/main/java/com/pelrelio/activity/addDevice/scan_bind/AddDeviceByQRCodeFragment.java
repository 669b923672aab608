/*
 * Shows a 50-step countdown ring while a background thread polls the camera SDK once a second for
 * a device uuid, then binds that device and reports it to the host activity. The lookup key is an
 * MD5 hash of the user id and SSID taken from the host's bind data. The poll thread and
 * CountdownTimer start together in onViewCreated and run side by side. They share the volatile
 * stopped flag, which ends the poll loop, and the elapsed counter, which drives the ring through
 * ProgressHandler. A successful lookup goes through bindIotDevice. finishBinding then stops both
 * loops, and the step listener is told on the UI thread.
 */
package com.pelrelio.activity.addDevice.scan_bind;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelrelio.R;
import com.pelrelio.activity.addDevice.AddDeviceActivity;
import com.pelrelio.activity.addDevice.AddDeviceListener;
import com.pelrelio.base.BaseFragment;
import com.pelrelio.myview.AutoFitTextView;
import com.pelrelio.widget.progressbar.PwRoundProgressBar;
import com.xmcamera.core.model.XmBindInfo;
import com.xmcamera.core.model.XmIotBindState;

import hb.BindLogger;
import hb.StringUtils;

import logging.Logger;
import mb.LoopTimer;
import p6.HashUtils;

import java.lang.ref.WeakReference;

public class AddDeviceByQRCodeFragment extends BaseFragment {
    /**
     * Created in onViewCreated; onDestroy and finishBinding both cancel it, so they rely on
     * onViewCreated having run first.
     */
    LoopTimer timer;
    AddDeviceActivity addDeviceHost;
    AddDeviceListener stepListener;
    /**
     * Volatile because finishBinding and onDestroy write it while IotPollThread reads it on every
     * pass of its loop.
     */
    private volatile boolean stopped = false;
    /**
     * Written by the poll thread with the uuid the SDK returns, then used for the bind call and
     * handed to onDeviceBound.
     */
    private String iotMac = "";
    private PwRoundProgressBar progressBar;
    /**
     * ProgressHandler keeps only a weak reference to the fragment, so messages still queued do not
     * hold the fragment in memory.
     */
    private Handler handler = new ProgressHandler(this);
    /**
     * One-second tick count that sets the ring's remaining value; the timer constructor and
     * finishBinding reset it to zero.
     */
    private int elapsed = 0;

    private static class ProgressHandler extends Handler {
        WeakReference<AddDeviceByQRCodeFragment> fragmentRef;

        ProgressHandler(AddDeviceByQRCodeFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message message) {
            // Only message code 3 is acted on; arg1 carries the remaining steps computed in
            // onTick.
            if (message.what == 3) {
                fragmentRef.get().progressBar.setProgress(message.arg1);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_add_device_config_and_search,container,false);
    }

    @Override
    public void onAttach(Activity activity) {
        // Both casts sit in one try, so a host that is not an AddDeviceActivity leaves both fields
        // null; later code dereferences them without checks.
        super.onAttach(activity);
        try {
            addDeviceHost = (AddDeviceActivity) activity;
            stepListener = (AddDeviceListener) activity;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Raising the flag ends the poll loop at its next check, even if the thread is sleeping at
        // this moment.
        stopped = true;
        timer.cancel();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Returns false only when the SDK gives no bind state or the bind call returns null, so the
     * poll loop sleeps and retries. Every other outcome returns true and ends polling, including
     * the two toast branches. States 0 and 1 bind, state 2 means bound by another account, and any
     * other value counts as failure.
     */
    private boolean bindIotDevice(String mac) {
        XmIotBindState bindState = xmSystem.xmGetIotBindState(mac);
        if (bindState == null) {
            return false;
        }

        new StringBuilder().append("bindIOTDevice bindState:").append(bindState.getBindState());
        if(bindState.getBindState()== 0 || bindState.getBindState() == 1) {


            Logger.log("AddDeviceByQRCodeFragmentTAG", "bindIOTDevice bindState:" + bindState.getBindState());

            String result = xmSystem.xmBindIotDevice(iotMac, mac);
            if (result == null) {
                return false;
            }
            // bindIotDevice runs on the poll thread, so the listener callback is posted to the UI
            // handler.
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    advanceStep();
                }
            });
        }
        else
        {
            if(bindState.getBindState()==2)
            {
                BindLogger.showToast(activity,"devise is already bind by others!");
            } else {

                new StringBuilder().append("bindIOTDevice fail! mac:").append(mac).append(", bindState:")
                        .append(bindState.getBindState());
                BindLogger.showToast(activity, "bind fail!");
            }
        }

        return true;
    }

    private void advanceStep() {
        stepListener.onDeviceBound(iotMac);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ImageButton backButton = view.findViewById(R.id.btn_bar_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stepListener.last();
            }
        });
        AutoFitTextView title = view.findViewById(R.id.tv_bar_title);
        title.setText(R.string.add_scan_qr);
        progressBar = (PwRoundProgressBar) findViewById2(R.id.add_device_config_progress);
        // Max and progress both start at 50 and the bar is reversed, so it drains as onTick sends
        // 50 minus elapsed.
        progressBar.setMax(50);
        progressBar.setProgress(50);
        progressBar.setReverse(true);
        // The poll thread starts before the timer; after that the two run independently until
        // stopped is set or 50 ticks pass.
        IotPollThread thread = new IotPollThread();
        thread.start();
        timer = new CountdownTimer();
        timer.schedule(1000, true);
    }

    /**
     * 计时器
     */
    private class CountdownTimer extends LoopTimer {
        public CountdownTimer() {
            super(true, "QRCodeSetTimer");
            elapsed = 0;
        }

        @Override
        public void onTick() {
            // Example: the 10th tick sends 40 and the 50th sends 0. After that the timer cancels
            // itself and posts empty message 8.
            elapsed++;
            Message msg = handler.obtainMessage();
            msg.what = 3;
            msg.arg1 = 50 - elapsed;
            handler.sendMessage(msg);
            if (elapsed >= 50) {
                timer.cancel();
                handler.sendEmptyMessage(8);
            }
        }
    }

    /**
     * Called by the poll thread after a bind attempt that ended polling. It stops the loop, resets
     * the count and cancels the countdown.
     */
    void finishBinding() {
        stopped = true;
        elapsed = 0;
        timer.cancel();
    }

    class IotPollThread extends Thread {

        public IotPollThread() {
        }

        public void run() {
            XmBindInfo xmBindInfo = addDeviceHost.getData();
            // The same key is passed to the uuid lookup on every pass; the host's bind data must
            // be ready before the thread starts.
            String mac = HashUtils.md5(xmBindInfo.userId, xmBindInfo.ssid);
            while (!stopped) {
                String result = xmSystem.xmGetIotUuidBykey(mac);
                // An empty result means the device has not registered yet, so the loop just sleeps
                // and tries again.
                if (StringUtils.isNotEmpty(result)) {
                    iotMac = result;
                    if (bindIotDevice(iotMac)) {
                        finishBinding();
                        return;
                    }
                }
                try {
                    // Paces the lookup at about one call per second; an interrupt is logged and
                    // the loop goes on.
                    Thread.sleep(1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}

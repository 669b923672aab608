/*
 * Controls a camera light's brightness through an XM SDK info manager with a SeekBar. When the
 * view is created it reads the brightness, then fetches the camera version and reads again. The
 * version decides whether reads and writes use the LM parameter calls or the plain brightness
 * calls. Read results are posted through a Handler before they touch the SeekBar. A write happens
 * only when the user releases the SeekBar; the value is converted to the device scale and stored
 * in a preference after a successful write.
 */
package com.pelrelio.activity.play;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.annotation.Nullable;

import com.pelrelio.R;
import com.pelrelio.base.BaseFragment;
import com.xmcamera.core.model.XmErrInfo;
import com.xmcamera.core.model.XmInfoCacheState;
import com.xmcamera.core.model.XmLedBright;
import com.xmcamera.core.model.XmVersionFeature;
import com.xmcamera.core.sys.XmSdkManager;
import com.xmcamera.core.sysInterface.IXmInfoManager;
import com.xmcamera.core.sysInterface.OnXmListener;
import com.xmcamera.core.sysInterface.OnXmSimpleListener;

import java.lang.ref.WeakReference;

public class XmLightCtrlFragment extends BaseFragment {
    private SeekBar lightSeekBar;

    /**
     * Must be set through setChannel before onViewCreated, since the info manager is fetched for
     * this channel there.
     */
    private int channel;
    private IXmInfoManager infoManager;
    /**
     * Latest SeekBar position, kept so the value is ready to send when the drag ends.
     */
    private int progress;

    /**
     * Stays empty until a version fetch succeeds; while it is empty, releasing the SeekBar fetches
     * the version before writing.
     */
    private String cameraVersion = "";

    SharedPreferences prefs;

    /**
     * Handler() binds to the Looper of the thread that creates the fragment, so posted SeekBar
     * updates run on that thread.
     */
    private Handler handler = new SafeHandler(this) ;

    public void refreshBrightness() {
        infoManager.xmResetCacheState(XmInfoCacheState.LedBright);
        // If the feature is supported, the reading comes from the first entry of the LM values
        // array; otherwise it is the single brightness value. Either reading is converted with
        // tranBrightnessIpc2App before it is shown.
        if (xmSystem.xmGetInfoManager(channel).xmIsValidVersionFeature(XmVersionFeature.Version_PTZGuardAndAp, cameraVersion)) {
            xmSystem.xmGetInfoManager(channel).xmGetLmParam(new OnXmListener<XmLedBright>() {
                @Override
                public void onSuc(final XmLedBright info) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            new StringBuilder().append("xmGetLmParam onSuc info.getValues()[0]: ").append(info.getValues()[0]);
                            lightSeekBar.setProgress(XmLedBright.tranBrightnessIpc2App(info.getValues()[0]));
                        }
                    });
                }
                @Override
                public void onErr(XmErrInfo arg0) {
                }
            });
        } else {
            infoManager.xmGetBrightness(new OnXmListener<XmLedBright>() {
                @Override
                public void onSuc(final XmLedBright info) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            new StringBuilder().append("xmGetBrightness onSuc info.getValue(): ").append(info.getValue());
                            lightSeekBar.setProgress(XmLedBright.tranBrightnessIpc2App(info.getValue()));
                        }
                    });
                }
                @Override
                public void onErr(XmErrInfo arg0) {
                }
            });
        }
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_lightctrl, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        lightSeekBar.setOnSeekBarChangeListener(new BrightnessSeekListener());
        infoManager = XmSdkManager.getInstance().xmGetInfoManager(channel);
        prefs = getActivity().getSharedPreferences("SHAREDPERENCES_NAME", 0);
        // Reads once with the version still empty; loadCameraVersion then reads again on both
        // success and error, so the later read uses the fetched version when there is one.
        refreshBrightness();
        loadCameraVersion();
    }

    private void loadCameraVersion() {
        xmSystem.xmGetInfoManager(channel).xmGetCameraVersion(new OnXmListener<String>() {
            @Override
            public void onSuc(String info) {
                cameraVersion = info;
                refreshBrightness();
            }

            @Override
            public void onErr(XmErrInfo arg0) {
                // Even when the fetch fails, the brightness is read again with an empty version.
                cameraVersion = "";
                refreshBrightness();
            }
        });
    }

    private void bindViews(View view) {
        lightSeekBar = view.findViewById(R.id.ctrl_light_seekBar);
    }

    private class BrightnessSeekListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only stores the position; nothing is sent while dragging.
            XmLightCtrlFragment.this.progress = progress;
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // With a known version the write goes out at once; otherwise the version is fetched
            // first, and if that fetch fails nothing is written.
            if (!cameraVersion.equals("")) {
                setBrightness(XmLedBright.tranBrightnessApp2Ipc(progress));
            } else {
                infoManager.xmGetCameraVersion(new OnXmListener<String>() {
                    @Override
                    public void onSuc(String info) {
                        cameraVersion = info;
                        // Reads the progress field when the callback runs, so a newer drag result
                        // is the one sent.
                        setBrightness(XmLedBright.tranBrightnessApp2Ipc(progress));
                    }

                    @Override
                    public void onErr(XmErrInfo arg0) {
                    }
                });
            }
        }
    }

    /**
     * The parameter hides the progress field and is already in device scale. Both write paths
     * store that device-scale value under "ManualModeBrightness", but only after a successful
     * write.
     */
    private void setBrightness(final int progress) {
        if (infoManager.xmIsValidVersionFeature(XmVersionFeature.Version_PTZGuardAndAp, cameraVersion)) {
            XmLedBright xmBright = new XmLedBright();
            xmBright.setMode(100);
            xmBright.setValue(progress);
            // The brightness goes in the first of six slots; the other five are sent as zero.
            xmBright.setValues(new int[]{progress, 0, 0, 0, 0, 0});
            infoManager.xmSetLmParam(xmBright, new OnXmSimpleListener() {

                @Override
                public void onSuc() {
                    activity.putIntPref("ManualModeBrightness", progress);
                }

                @Override
                public void onErr(XmErrInfo arg0) {

                }
            });
        } else {
            infoManager.xmSetBrightness(progress, new OnXmSimpleListener() {
                @Override
                public void onSuc() {
                    activity.putIntPref("ManualModeBrightness", progress);
                }

                @Override
                public void onErr(XmErrInfo arg0) {

                }
            });
        }
    }

    /**
     * Holds the fragment only through a WeakReference, so queued work does not keep it alive.
     */
    private static class SafeHandler extends  Handler{

        WeakReference<XmLightCtrlFragment> fragmentRef = null;

        SafeHandler(XmLightCtrlFragment fragment) {
            super();
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void dispatchMessage(Message msg) {
            // dispatchMessage also runs posted Runnables, so this check stops queued SeekBar
            // updates once the fragment has been collected.
            if(null == fragmentRef.get()) {
                return;
            }
            super.dispatchMessage(msg);
        }

        @Override
        public void handleMessage(Message msg) {
            if(null == fragmentRef.get()) {
                return;
            }
            super.handleMessage(msg);
        }
    }
}

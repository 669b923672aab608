/*
 * A QR scan screen built on CaptureFragment. Decoded text that starts with "p:" is parsed into a
 * device type and a list of add types. These choose a bind flow, usually after a confirmation
 * dialog. Bind flows are started through BindNavigator with bind-way and add-type codes. Their
 * result codes are copied into this activity's result before it finishes. Buttons also offer wired
 * binding, another add path or manual MAC entry, and a flashlight toggle. A one-shot ambient light
 * reading may switch the flashlight on by itself. bindRequest, set up in onCreate from the intent
 * extras, decides how the wired and choose-other buttons behave.
 */
package com.pelrelio.activity.addDevice.scan_bind;

import a9.AnalyzeCallback;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrelio.R;
import com.pelrelio.activity.interaction.request.RequestBindBase;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.model.XmQRcodeParseInfo;
import com.pelrelio.myview.AutoFitTextView;
import com.pelrelio.widget.dialog.ConfirmListener;
import com.pelrelio.widget.dialog.DialogCancelListener;
import com.pelrelio.widget.dialog.PwInfoDialog;
import com.pelrelio.widget.lib_zxing.fragment.CaptureFragment;
import com.pelrelio.widget.qrcode.zxing.ZXingView;

import hb.BindLogger;

import j7.BindDialogCallback;
import j7.BindDialogs;

import logging.Logger;

import navigation.BindNavigator;

import t8.ClickListener;

import java.util.ArrayList;
import java.util.List;

public class ScanningQRCodeActivity2 extends BaseActivity {

    private ScanViews viewHolder;
    /**
     * Last decoded text; it is forwarded to ScanFailedActivity under "Scan_Result".
     */
    private String scanResult = "";
    /**
     * Changed only by the CaptureFragment light callbacks, not by the toggle click, so it follows
     * what the fragment reports.
     */
    boolean flashlightOn = false;
    /**
     * commonIntReserve is set to 1 when the intent has no extras and to 2 when deviceType is 5.
     * The button handlers in initListeners branch on that value.
     */
    RequestBindBase bindRequest;
    CaptureFragment captureFragment;

    SensorManager sensorManager;
    Sensor lightSensor;
    SensorEventListener lightListener;

    /**
     * Static, so it outlives this instance and can be read from other classes. It holds the add
     * types of the last parsed code and is cleared in onCreate and by the manual-path buttons.
     */
    public static List<String> scanAddTypes;

    AnalyzeCallback analyzeCallback = new AnalyzeCallback() {
        @Override
        public void onAnalyzeSuccess(Bitmap bitmap, String result) {
            Logger.log("AnalyzeCallback", "result:"+result);
            scanResult = result;
            // Text without the "p:" prefix is rejected before parsing. Text containing "#Ab#"
            // opens the failure screen with a fixed app name instead of an empty one.
            if (!result.startsWith("p:")) {
                showScanFailed();
                return;
            }
            if (result.contains("#Ab#")) {
                startFailedActivity("Example Camera App");
                return;
            }
            XmQRcodeParseInfo qrcode = XmQRcodeParseInfo.ParseFromString(result);
            scanAddTypes = qrcode.getmAddTypeList();
            // For "Tv", a first add type starting with "Aw" binds at once with no dialog.
            // Otherwise "Aa" maps to 1, "Ab" to 6 and anything else to 0. Example: the list
            // ["Ab1"] shows the dialog, and next calls goBindManual(0, 6), which gives bind way 0.
            if (qrcode.getmDeviceType().equals("Tv")) {
                if (qrcode.getmAddTypeList().get(0).startsWith("Aw")) {
                    goBindManual(0,2);
                } else {
                    int type = 0;
                    if (qrcode.getmAddTypeList().get(0).startsWith("Aa")) {
                        type = 1;
                    } else if (qrcode.getmAddTypeList().get(0).startsWith("Ab")) {
                        type = 6;
                    }
                    // type is reassigned above, so it is copied to an effectively final local that
                    // the anonymous callback can capture.
                    int addType = type;
                    BindDialogs.show(mActivity, new BindDialogCallback() {
                        @Override
                        public void cancel() {
                            // Cancelling the dialog restarts scanning so another code can be read.
                            captureFragment.resumeScan();
                        }

                        @Override
                        public void next() {
                            Logger.log("goBind", "=====goBind=====");
                            goBindManual(0, addType);
                        }
                    });
                }
            } else if (qrcode.getmDeviceType().equals("Ts")) {
                showScanFailed();
            } else if (qrcode.getmDeviceType().equals("Tl")) {
                // For "Tl" the add type is 1 when the first entry starts with "Aa", otherwise 0;
                // goBindManual(3, ...) maps to bind way 1.
                int addType = 0;
                if (qrcode.getmAddTypeList().get(0).startsWith("Aa")) {
                    addType = 1;
                }
                int finalAddType = addType;
                BindDialogs.show(mActivity, new BindDialogCallback() {
                    @Override
                    public void cancel() {
                        captureFragment.resumeScan();
                    }

                    @Override
                    public void next() {
                        goBindManual(3, finalAddType);
                    }
                });
            } else if (qrcode.getmDeviceType().equals("Tp")) {
                // Same add-type rule as "Tl", but type 1 maps to bind way 2.
                int addType = 0;
                if (qrcode.getmAddTypeList().get(0).startsWith("Aa")) {
                    addType = 1;
                }
                int finalAddType = addType;
                BindDialogs.show(mActivity, new BindDialogCallback() {
                    @Override
                    public void cancel() {
                        captureFragment.resumeScan();
                    }

                    @Override
                    public void next() {
                        goBindManual(1, finalAddType);
                    }
                });
            } else if (qrcode.getmDeviceType().equals("T4")) {
                Logger.log("4G", "DeviceType:" + qrcode.getmDeviceType() +", model:"+ qrcode.getmDeviceModel());
                // The model must start with "N". The text after that first character is decoded
                // into a uuid and upper-cased. An empty uuid does nothing further here.
                if(qrcode.getmDeviceModel().startsWith("N")) {
                    String uuid = xmSdk.XmAnalysis4GUuid(qrcode.getmDeviceModel().substring(1)).toUpperCase();
                    if (!TextUtils.isEmpty(uuid)) {
                        goBindByUuid(uuid);
                    }
                }
            } else {
                showScanFailed();
            }

        }

        @Override
        public void onAnalyzeFailed() {
            Logger.log("AnalyzeCallback", "onAnalyzeFailed");
            showScanFailed();
        }
    };

    private void showScanFailed() {
        startFailedActivity("");
    }

    /**
     * Started for result with request code 100; appname is empty for ordinary failures.
     */
    private void startFailedActivity(String appname) {
        Intent intent = new Intent(this, ScanFailedActivity.class);
        intent.putExtra("Scan_Result", scanResult);
        intent.putExtra("appname", appname);
        startActivityForResult(intent, 100);
    }

    private void turnOffLight() {
        captureFragment.closeLight();
    }

    private void goBindByUuid(String uuid) {
        // The uuid travels in the shared bindRequest. Only result codes 1 and 3 are passed back
        // and close this screen; any other code leaves the scanner open.
        bindRequest.setCommonStrReserve(uuid);
        BindNavigator.startBindByUuid(mActivity, bindRequest, new BaseActivity.ActivityResultCallback() {
            @Override
            public void onResult(int requestCode, int resultCode, Intent data) {
                if (resultCode == 1) {
                    setResult(1);
                    finish();
                }
                if (resultCode == 3) {
                    setResult(3);
                    finish();
                }
            }
        });
    }

    private void initListeners() {
        viewHolder.backButton.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                onBackPressed();
            }
        });
        viewHolder.addWiredButton.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                // The light is switched off before leaving the camera screen. With no launch
                // extras (reserve 1) the device type is forced to 0, and the bind way is always
                // set to 2 on the shared request.
                turnOffLight();
                scanAddTypes=null;
                if (bindRequest.commonIntReserve == 1) {
                    bindRequest.deviceType = 0;
                }
                bindRequest.bindWay = 2;
                BindNavigator.startBind(mActivity, bindRequest, new BaseActivity.ActivityResultCallback() {
                    @Override
                    public void onResult(int requestCode, int resultCode, Intent data) {
                        Logger.log("ScanningQRCodeTAG", "requestCode:" + requestCode+", resultCode:"+resultCode);
                        // A result of 1 is passed through; 2 and 101 are both reported as 101.
                        // Either way this screen closes and afterFinish runs.
                        if (resultCode == 1) {
                            setResult(1);
                            ScanningQRCodeActivity2.this.finish();
                            afterFinish();
                        } else if (resultCode == 2 || resultCode == 101) {
                            setResult(101);
                            ScanningQRCodeActivity2.this.finish();
                            afterFinish();
                        }
                    }
                });
            }
        });
        // Reserve 2 (launched with device type 5) swaps the choose-other flow for the manual MAC
        // entry dialog.
        if (bindRequest.commonIntReserve == 2) {
            viewHolder.chooseOtherButton.setOnClickListener(new ClickListener() {
                @Override
                public void onClicked(View v) {
                    scanAddTypes = null;
                    showInputMacDialog();
                }
            });
        } else {
            viewHolder.chooseOtherButton.setOnClickListener(new ClickListener() {
                @Override
                public void onClicked(View v) {
                    turnOffLight();
                    scanAddTypes = null;
                    // A fresh request with 0 is used here rather than bindRequest, so the launch
                    // extras are not passed on.
                    RequestBindBase baseRequest = new RequestBindBase(0);
                    Logger.trace("ScanningQRCodeActivity2 vChooseOther request");
                    BindNavigator.startChooseOther(mActivity, baseRequest, new ActivityResultCallback() {
                        @Override
                        public void onResult(int requestCode, int resultCode, Intent data) {
                            Logger.trace("ScanningQRCodeActivity2 vChooseOther requestCode:" + requestCode + ", resultCode:" + resultCode);
                            if (resultCode == 1) {
                                setResult(1);
                                ScanningQRCodeActivity2.this.finish();
                            }
                        }
                    });
                }
            });
        }
        // The click only asks the fragment to change the light; the label and flag are updated
        // when the light callbacks report back.
        viewHolder.lightLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.log("flashlightIsOpen", "flashlightIsOpen:" + flashlightOn);
                if (flashlightOn) {
                    turnOffLight();
                } else {
                    turnOnLight();
                }
            }
        });

        // replace puts the scanner into the container. The analyze callback is set before the
        // commit; the init and light callbacks are set on the same instance just after it.
        captureFragment = new CaptureFragment();
        captureFragment.setAnalyzeCallback(analyzeCallback);
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_zxing_container, captureFragment).commit();
        captureFragment.setCameraInitCallback(new CaptureFragment.CameraInitCallback() {
            @Override
            public void onInitFailed(Exception e) {
                Logger.log("CameraInitCallBack", "Exception");
            }
        });
        captureFragment.setLightCallback(new CaptureFragment.LightCallback() {
            @Override
            public void onLightOpen() {
                // Posted to uiHandler so the label and flag change on the thread that handler
                // serves.
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        viewHolder.lightText.setText(R.string.close_camera_light);
                        flashlightOn = true;
                    }
                });
            }

            @Override
            public void onLightClose() {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        viewHolder.lightText.setText(R.string.open_camera_light);
                        flashlightOn = false;
                    }
                });
            }
        });
        sensorManager = (SensorManager) getAppContext().getSystemService(Context.SENSOR_SERVICE);
        lightSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
        // The first two readings are stored. The third event averages those two, drops its own
        // value and unregisters the listener, so the check runs once. Example: readings of 50 and
        // 90 average to 70, which is below 80, so the light opens.
        lightListener = new SensorEventListener() {
            List<Float> values = new ArrayList<>();
            @Override
            public void onSensorChanged(SensorEvent event) {
                Logger.log("SensorEventListener", "onSensorChanged:"+event.values[0]);
                float value = event.values[0];
                if (values.size() >= 2) {
                    float adv = 0;
                    for (Float v : values) {
                        adv += v;
                    }
                    // Exactly two values are stored when this branch runs, so dividing by 2 gives
                    // their mean.
                    adv /= 2;
                    Logger.log("SensorEventListener", "adv:"+adv);
                    // Low ambient light: switch the flashlight on
                    if (adv < 80) {
                        captureFragment.openLight();
                    }
                    sensorManager.unregisterListener(this);
                } else {
                    values.add(value);
                }
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {

            }
        };
        // Devices with no light sensor skip the automatic flashlight.
        if (lightSensor != null) {
            sensorManager.registerListener(lightListener, lightSensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    private void initTitle() {
        setBarTitle(R.string.scan_title);
        bindBackButton(R.id.btn_bar_back);
        new StringBuilder().append("goBind4G bindBase: ").append(bindRequest.toString());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_qr_code2);
        bindRequest = new RequestBindBase();
        // No extras gives reserve 1. Extras with device type 5 give reserve 2. Otherwise the
        // reserve is whatever loadFromBundle set.
        if(getIntent().getExtras() == null) {
            bindRequest.setCommonIntReserve(1);
        } else {
            bindRequest.loadFromBundle(getIntent().getExtras());
            if (bindRequest.deviceType == 5) {
                bindRequest.setCommonIntReserve(2);
            }
        }
        viewHolder = new ScanViews(getWindow().getDecorView());
        // The static list is cleared at the start of each scan screen, so no earlier scan's add
        // types leak in.
        scanAddTypes = null;
        initTitle();
        initListeners();
    }

    @Override
    protected void onStop() {
        // Removes the light listener if the one-shot check had not finished. It is registered only
        // in initListeners, which onCreate calls, so it does not come back after a restart.
        if (sensorManager != null && lightListener != null) {
            sensorManager.unregisterListener(lightListener);
        }
        super.onStop();
    }

    /**
     * Looks up the screen's views once from the decor view so the listeners can reach them.
     */
    private class ScanViews {
        private ZXingView zxingView;
        private ImageButton backButton;
        private FrameLayout rightContainer;
        private AutoFitTextView nextButton;
        private AutoFitTextView titleView;
        private TextView addWiredButton, chooseOtherButton;
        private LinearLayout lightLayout;
        private TextView lightText;

        public ScanViews(View root) {
            zxingView = root.findViewById(R.id.zxingview);
            backButton = root.findViewById(R.id.btn_bar_back);
            rightContainer = root.findViewById(R.id.tv_bar_right_container);
            nextButton  = root.findViewById(R.id.btn_common_title_next);
            titleView = root.findViewById(R.id.tv_bar_title);
            addWiredButton = root.findViewById(R.id.vAddWired);
            chooseOtherButton = root.findViewById(R.id.vChooseOther);
            lightLayout = root.findViewById(R.id.ll_light);
            lightText = root.findViewById(R.id.tv_openlight);
        }
    }

    /**
     * 输入Id
     */
    private void showInputMacDialog() {
        final PwInfoDialog dialog = new PwInfoDialog(this);
        dialog.setTitle(R.string.input_camera_mac);
        // Input is capped at 16 characters. On confirm the text is upper-cased and must be exactly
        // 16 long and decode to a non-empty uuid. Otherwise a hint toast appears and the dialog
        // stays open; for example, 15 characters gives the toast.
        dialog.configureInput(true, mActivity.getResources().getString(R.string.input_camera_mac), 16, false, null, null);
        dialog.setOkText(R.string.confirm, new ConfirmListener() {
            @Override
            public void onConfirm() {
                String mac = dialog.getInputText().toUpperCase();
                if (mac.length() == 16) {
                    String uuid = xmSdk.XmAnalysis4GUuid(mac);
                    if (!TextUtils.isEmpty(uuid)) {
                        uuid = uuid.toUpperCase();
                        goBindByUuid(uuid);
                        return;
                    }
                }
                BindLogger.showToastRes(ScanningQRCodeActivity2.this, R.string.str_input_hint);
            }
        });
        dialog.setCancelText(R.string.cancel, new DialogCancelListener() {
            @Override
            public void onCancel() {
                dialog.dismiss();
            }
        });
        // Shown through runOnUiThread so the dialog appears on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog.show();
            }
        });
    }

    private void turnOnLight() {
        captureFragment.openLight();
    }

    /**
     * Maps type 3 to bind way 1, 1 to 2 and 0 to 0; any other type leaves -1. Each call builds a
     * new request. A result of 1 is passed through, while 2 and 101 both become 101 before
     * finishing.
     */
    public void goBindManual(int type, int addType) {
        int bindWay = -1;
        if (type == 3) {
            bindWay = 1;
        } else if (type == 1) {
            bindWay = 2;
        } else if (type == 0) {
            bindWay = 0;
        }
        RequestBindBase baseRequest = new RequestBindBase(bindWay, addType);
        Logger.trace("goBind, goBindManual");
        BindNavigator.startBind(mActivity, baseRequest, new ActivityResultCallback() {
            @Override
            public void onResult(int requestCode, int resultCode, Intent data) {
                Logger.log("ScanningQRCodeTAG", "requestCode:" + requestCode+", resultCode:"+resultCode);
                if (resultCode == 1) {
                    setResult(1);
                    ScanningQRCodeActivity2.this.finish();
                    afterFinish();
                }
                if (resultCode == 101 || resultCode == 2) {
                    setResult(101);
                    ScanningQRCodeActivity2.this.finish();
                    afterFinish();
                }
            }
        });
    }
}

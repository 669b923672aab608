package com.pelrelio.activity.addDevice;

import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.pelrelio.R;
import com.pelrelio.activity.addDevice.iot_bind.BindApSearchWifiFragment;
import com.pelrelio.activity.addDevice.iot_bind.BindApSelect2Fragment;
import com.pelrelio.activity.addDevice.iot_bind.BindApStartFragment;
import com.pelrelio.activity.addDevice.iot_bind.BindIpcApStartFragment;
import com.pelrelio.activity.addDevice.iot_bind.BindIpcSmartConfigStartFragment;
import com.pelrelio.activity.addDevice.iot_bind.BindSmartConfigStartFragment;
import com.pelrelio.activity.addDevice.scan_bind.AddDeviceByQRCodeFragment;
import com.pelrelio.activity.addDevice.scan_bind.QRCodeCreateFragment;
import com.pelrelio.activity.addDevice.station_bind.FragmentBaseStationEmpty;
import com.pelrelio.activity.addDevice.station_bind.FragmentBaseStationExist;
import com.pelrelio.activity.addDevice.station_bind.StationListener;
import com.pelrelio.activity.interaction.request.RequestBindBase;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.model.MdXmDevice;
import com.pelrelio.myutil.AppContextHolder;
import com.pelrelio.myutil.IpAddressConverter;
import com.pelrelio.widget.dialog.ConfirmListener;
import com.pelrelio.widget.dialog.DialogCancelListener;
import com.pelrelio.widget.dialog.PwInfoDialog;
import com.xmcamera.core.model.XmBindInfo;

import java.util.ArrayList;

import hb.BindHelper;
import monitor.DeviceMonitor;
import monitor.MonitorRegistry;
import navigation.BindNavigator;

/**
 * Host of the bind steps. The request (RequestBindBase as the extras) picks the flow: bindWay 1 (AP) or
 * 6 (smart AP) go phone-on-hotspot, camera's Wi-Fi search, wait for the bind (a camera's in
 * BindIpcApStartFragment); bindWay 0 (smart config)
 * goes Wi-Fi name and password, wait for the bind; bindWay 3 (the data's ipc_bind_type 3, the QR link) shows
 * the QR code for the device between the two. The steps share one XmBindInfo. Result 1 = added.
 */
public class AddDeviceActivity extends BaseActivity implements AddDeviceListener, StationListener {

    /** mode: 0 smart config, 1 AP, 2 smart AP, 3 base station; step: the page shown. */
    public static class Flow {
        public int mode;
        public int step;
    }

    static final int STEP_WIFI_INPUT = 1;
    static final int STEP_AP_SELECT = 5;
    static final int STEP_WIFI_SEARCH = 6;
    static final int STEP_BIND = 7;
    /** The phone left the device's hotspot during the Wi-Fi search: connect to it again. */
    static final int STEP_AP_RECONNECT = 16;
    /** QR way: the code with the Wi-Fi and bind data, for the device to read. */
    static final int STEP_QR_CODE = 8;
    /** Battery camera (deviceType 4): first the base station it joins, from the account's devices. */
    static final int STEP_BASE_STATION = 20;

    private final XmBindInfo data = new XmBindInfo();
    private final Flow flow = new Flow();
    private RequestBindBase request;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_device);
        Bundle extras = getIntent().getExtras();
        request = extras == null ? new RequestBindBase() : new RequestBindBase(extras);
        data.ipc_bind_type = request.bindWay;
        if (request.deviceType == 3) {
            flow.mode = 3;
        } else if (request.bindWay == 1 || request.bindWay == 6) {
            flow.mode = request.bindWay == 6 ? 2 : 1;
        }
        flow.step = isApWay() ? STEP_AP_SELECT : STEP_WIFI_INPUT;
        if (request.deviceType == 4) {
            flow.step = STEP_BASE_STATION;
        }
        refreshPage();
    }

    public XmBindInfo getData() {
        return data;
    }

    public Flow getFlow() {
        return flow;
    }

    /** The smart-AP way reaches the device at its own hotspot address. */
    public boolean isApMode() {
        return request.bindWay == 6;
    }

    public RequestBindBase getRequestBindBase() {
        return request;
    }

    public RequestBindBase getBindRequest() {
        return request;
    }

    private boolean isApWay() {
        return request.bindWay == 1 || request.bindWay == 6;
    }

    private boolean isQrWay() {
        return data.getIpc_bind_type() == 3;
    }

    private boolean isCamera() {
        return request.deviceType != 1 && request.deviceType != 2;
    }

    @Override
    public void next() {
        if (flow.step == STEP_AP_SELECT || flow.step == STEP_AP_RECONNECT) {
            flow.step = STEP_WIFI_SEARCH;
        } else if (flow.step == STEP_WIFI_INPUT && isQrWay()) {
            flow.step = STEP_QR_CODE;
        } else {
            flow.step = STEP_BIND;
        }
        refreshPage();
    }

    @Override
    public void last() {
        if (flow.step == STEP_BIND && isQrWay()) {
            flow.step = STEP_QR_CODE;
        } else if (flow.step == STEP_BIND || flow.step == STEP_QR_CODE) {
            flow.step = isApWay() ? STEP_WIFI_SEARCH : STEP_WIFI_INPUT;
        } else if (flow.step == STEP_WIFI_SEARCH || flow.step == STEP_AP_RECONNECT) {
            flow.step = STEP_AP_SELECT;
        } else {
            finish();
            afterFinish();
            return;
        }
        refreshPage();
    }

    @Override
    public void refreshPage() {
        if (flow.step == STEP_BASE_STATION) {
            showBaseStations();
            return;
        }
        if (flow.step == STEP_WIFI_INPUT) {
            show(null);
            showWifiInput();
        } else if (flow.step == STEP_AP_SELECT || flow.step == STEP_AP_RECONNECT) {
            show(new BindApSelect2Fragment());
        } else if (flow.step == STEP_WIFI_SEARCH) {
            show(new BindApSearchWifiFragment());
        } else if (flow.step == STEP_QR_CODE) {
            show(new QRCodeCreateFragment());
        } else if (isQrWay() && !isCamera()) {
            show(new AddDeviceByQRCodeFragment());
        } else if (isApWay() && !isCamera()) {
            show(BindApStartFragment.newInstance(data.ssid, request.bindWay));
        } else if (!isCamera()) {
            show(BindSmartConfigStartFragment.newInstance());
        } else if (!isApWay()) {
            show(BindIpcSmartConfigStartFragment.newInstance());
        } else {
            show(BindIpcApStartFragment.newInstance(data.ssid, request.bindWay));
        }
    }

    /** Replaces the step at once, so no view of the older step stays in the tree. */
    private void show(Fragment step) {
        Fragment old = getSupportFragmentManager().findFragmentById(R.id.add_device_container);
        if (step == null) {
            if (old != null) {
                getSupportFragmentManager().beginTransaction().remove(old).commitNowAllowingStateLoss();
            }
            return;
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.add_device_container, step)
                .commitNowAllowingStateLoss();
    }

    /** Smart config: the Wi-Fi the device should join, the phone's current one offered. */
    private void showWifiInput() {
        View view = LayoutInflater.from(this).inflate(R.layout.item_input_wifi_and_psw, null);
        final EditText ssidText = view.findViewById(R.id.et_wifi);
        final EditText pswText = view.findViewById(R.id.et_password);
        ssidText.setText(new BindHelper(this).getCurrentSsid());
        PwInfoDialog dialog = new PwInfoDialog(this);
        dialog.setTitle(R.string.please_input_wifi_and_pwd);
        dialog.setContentView2(view);
        dialog.setOkText(R.string.confirm, new ConfirmListener() {
            @Override
            public void onConfirm() {
                data.ssid = ssidText.getText().toString();
                data.password = pswText.getText().toString();
                data.userId = xmSdk.xmGetCurAccount().getmUserId();
                if (isQrWay()) { // the code's bind data, as the AP way's bindWithAp fills it
                    int gateway = ((WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE)).getDhcpInfo().gateway;
                    data.gateWayIp = flow.mode == 3 ? IpAddressConverter.swapIpByteOrder(gateway) : gateway;
                    data.language = AppContextHolder.getInstance().getApp().getResources().getConfiguration().locale.getLanguage();
                    if (data.domain == null || data.domain.isEmpty()) {
                        data.domain = "sh";
                    }
                }
                next();
            }
        });
        dialog.setCancelText(R.string.cancel, new DialogCancelListener() {
            @Override
            public void onCancel() {
                finish();
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    public void onDeviceBound(String iotUuid) {
        setResult(1);
        finish();
        afterFinish();
    }

    @Override
    public void onIotDeviceBound(String iotUuid) {
        onDeviceBound(iotUuid);
    }

    private void showBaseStations() {
        ArrayList<MdXmDevice> stations = new ArrayList<>();
        DeviceMonitor devMonitor = (DeviceMonitor) MonitorRegistry.get("TAG_DEV_MONITOR");
        if (devMonitor != null) {
            for (MdXmDevice device : devMonitor.getDevices()) {
                if (device.getDevInfo().isBaseStationDevice()) {
                    stations.add(device);
                }
            }
        }
        show(stations.isEmpty() ? FragmentBaseStationEmpty.newInstance()
                : FragmentBaseStationExist.newInstance(
                        new FragmentBaseStationExist.StationArgs(stations)));
    }

    /** A new base station is bound first (deviceType 3, the same way); once added, the choice shows it. */
    @Override
    public void onAddBaseStation() {
        BindNavigator.startBind(this, new RequestBindBase(3, request.bindWay), new ActivityResultCallback() {
            @Override
            public void onResult(int requestCode, int resultCode, Intent result) {
                if (resultCode == 1) {
                    refreshPage();
                }
            }
        });
    }

    /** The camera's bind steps follow, the request naming the chosen base station (its cameraId). */
    @Override
    public void onBaseStationSelected(MdXmDevice device) {
        request.cameraId = device.getDevInfo().getmCameraId();
        flow.step = isApWay() ? STEP_AP_SELECT : STEP_WIFI_INPUT;
        refreshPage();
    }
}

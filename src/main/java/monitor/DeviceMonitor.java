package monitor;

import android.os.Handler;
import android.os.Looper;

import com.pelrelio.model.MdXmDevice;
import com.xmcamera.core.model.XmDevice;
import com.xmcamera.core.model.XmErrInfo;
import com.xmcamera.core.sys.XmSdkManager;
import com.xmcamera.core.sysInterface.IXmSystem;
import com.xmcamera.core.sysInterface.OnXmListener;
import com.xmcamera.core.sysInterface.OnXmSimpleListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import b7.AlarmHelper;
import logging.Logger;

/**
 * The signed-in account's devices, kept as MdXmDevice and refreshed from the SDK's device list. Observers hear
 * every change on the main thread: null after a refresh of the whole list, the MdXmDevice whose online state
 * changed, or a DeviceStateMessage (name changed, alarm switch state, refresh failed, removed).
 */
public class DeviceMonitor extends Observable {
    private static final String TAG = "DeviceMonitor";

    protected final IXmSystem xmSystem;
    protected final List<MdXmDevice> devices = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean stopped;

    public DeviceMonitor() {
        this(XmSdkManager.getInstance());
    }

    public DeviceMonitor(IXmSystem xmSystem) {
        this.xmSystem = xmSystem;
    }

    public synchronized List<MdXmDevice> getDevices() {
        return new ArrayList<>(devices);
    }

    public List<MdXmDevice> getMonitorDevs() {
        return getDevices();
    }

    public synchronized MdXmDevice getDevice(int cameraId) {
        for (MdXmDevice d : devices) {
            if (d.getDevInfo() != null && d.getDevInfo().getmCameraId() == cameraId) {
                return d;
            }
        }
        return null;
    }

    public MdXmDevice getDeviceById(int cameraId) {
        return getDevice(cameraId);
    }

    protected void post(final Object data) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                setChanged();
                notifyObservers(data);
            }
        });
    }

    /**
     * Reads the device list from the SDK and merges it: known devices keep their MdXmDevice (with its alarm,
     * version and upgrade state), each takes the firmware version the maker's cloud offers for it (or none); a
     * device whose online state changed is reported on its own, a renamed one by a CHANGE_NAME message; then the
     * whole list is reported. A failed read reports CHANGE_REFRESH_FAILED.
     */
    public void refreshAll(final OnXmListener<List<XmDevice>> listener) {
        xmSystem.xmGetDeviceList(new OnXmListener<List<XmDevice>>() {
            @Override
            public void onSuc(List<XmDevice> list) {
                List<Object> changes = merge(list);
                Logger.log(TAG, "refreshAll: " + list.size() + " device(s), " + changes.size() + " change(s)");
                for (Object c : changes) {
                    post(c);
                }
                post(null);
                if (listener != null) {
                    listener.onSuc(list);
                }
            }

            @Override
            public void onErr(XmErrInfo info) {
                Logger.log(TAG, "refreshAll failed: " + info);
                post(new DeviceStateMessage(DeviceStateMessage.CHANGE_REFRESH_FAILED, 0));
                if (listener != null) {
                    listener.onErr(info);
                }
            }
        });
    }

    private synchronized List<Object> merge(List<XmDevice> list) {
        List<Object> changes = new ArrayList<>();
        List<MdXmDevice> merged = new ArrayList<>();
        for (XmDevice x : list) {
            MdXmDevice old = getDevice(x.getmCameraId());
            String haveVersion = XmSdkManager.getInstance().upgradeVersion(x.getmCameraId());
            if (old == null) {
                MdXmDevice dev = new MdXmDevice(x, x.isOnline(), "", "", 0, false);
                dev.setmHaveVersion(haveVersion);
                merged.add(dev);
                continue;
            }
            String oldName = old.getDevInfo().getmName();
            old.setDevInfo(x);
            old.setmHaveVersion(haveVersion);
            if (oldName != null && !oldName.equals(x.getmName())) {
                changes.add(new DeviceStateMessage(DeviceStateMessage.CHANGE_NAME, x.getmCameraId()));
            }
            if (old.isOnline() != x.isOnline()) {
                old.setOnline(x.isOnline());
                changes.add(old);
            }
            merged.add(old);
        }
        devices.clear();
        devices.addAll(merged);
        return changes;
    }

    public void start() {
        stopped = false;
        refreshAll(null);
    }

    public void stop() {
        stopped = true;
    }

    public void resume() {
        stopped = false;
        refreshAll(null);
    }

    public void retry() {
        refreshAll(null);
    }

    public void refresh() {
        if (!stopped) {
            refreshAll(null);
        }
    }

    public void forceRefresh() {
        refreshAll(null);
    }

    public void reload() {
        refreshAll(null);
    }

    public void refreshBrief() {
        refreshAll(null);
    }

    /** Stops watching one camera: it leaves the list until the next refresh brings it back. */
    public synchronized void stopCamera(int cameraId) {
        MdXmDevice d = getDevice(cameraId);
        if (d != null) {
            devices.remove(d);
        }
    }

    /** A device was removed (deleted or unshared): it leaves the list and observers hear it. */
    public void onDeviceRemoved(int cameraId) {
        stopCamera(cameraId);
        post(new DeviceStateMessage(DeviceStateMessage.CHANGE_DELETE_BY_ID, cameraId));
    }

    /**
     * Reads the camera's alarm switch state into its MdXmDevice (AlarmOpen / AlarmClose) and reports it with a
     * CHANGE_ALARM_SWITCH_STATE message; the helper hears whether it could be read.
     */
    public void startMonitor(final int cameraId, final AlarmHelper helper, boolean force, boolean notify) {
        final MdXmDevice dev = getDevice(cameraId);
        if (dev == null) {
            if (helper != null) {
                helper.onAlarmChecked(cameraId, false);
            }
            return;
        }
        xmSystem.xmGetInfoManager(cameraId).xmGetSwitchAlarmState(
                new OnXmListener<com.xmcamera.core.model.XmAlarmInfo>() {
                    @Override
                    public void onSuc(com.xmcamera.core.model.XmAlarmInfo info) {
                        alarmChecked(cameraId, info.open, helper);
                    }

                    @Override
                    public void onErr(XmErrInfo info) {
                        if (helper != null) {
                            helper.onAlarmChecked(cameraId, false);
                        }
                    }
                });
    }

    /**
     * A camera without the PIR combine alarm (or a low-power one) is switched on or off through the SDK; once
     * the camera took it, its MdXmDevice and the observers learn it, else the helper hears the failure.
     */
    public void onDeviceChecked(final int cameraId, final boolean open, final AlarmHelper helper) {
        xmSystem.xmGetInfoManager(cameraId).xmSetSwitchAlarmState(open, new OnXmSimpleListener() {
            @Override
            public void onSuc() {
                alarmChecked(cameraId, open, helper);
            }

            @Override
            public void onErr(XmErrInfo info) {
                if (helper != null) {
                    helper.onAlarmChecked(cameraId, false);
                }
            }
        });
    }

    /** The camera's alarm is now on or off: its MdXmDevice and the observers learn it. */
    private void alarmChecked(int cameraId, boolean open, AlarmHelper helper) {
        MdXmDevice dev = getDevice(cameraId);
        if (dev != null) {
            dev.setmAlarmState(open ? MdXmDevice.AlarmOpen : MdXmDevice.AlarmClose);
            dev.setmLastAlarmstateQueryTime(System.currentTimeMillis());
            DeviceStateMessage msg = new DeviceStateMessage(DeviceStateMessage.CHANGE_ALARM_SWITCH_STATE, cameraId);
            msg.getBundle().putSerializable("alarmSwitchStateChanged", dev);
            post(msg);
        }
        if (helper != null) {
            helper.onAlarmChecked(cameraId, dev != null);
        }
    }
}

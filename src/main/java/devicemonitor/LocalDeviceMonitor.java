package devicemonitor;

import com.pelrelio.model.MdXmDevice;
import com.xmcamera.core.model.XmDevice;

import monitor.DeviceMonitor;

/** The monitor of a local (LAN) sign-in: its devices are the ones a LAN search found. */
public class LocalDeviceMonitor extends DeviceMonitor {

    /** A device found on the LAN joins the list (once) and observers hear the new list. */
    public void addLanDevice(XmDevice device) {
        synchronized (this) {
            if (getDevice(device.getmCameraId()) != null) {
                return;
            }
            devices.add(new MdXmDevice(device, true, "", "", 0, false));
        }
        post(null);
    }

    public void removeDevice(int cameraId) {
        stopCamera(cameraId);
        post(null);
    }

    public void removeCamera(int cameraId) {
        removeDevice(cameraId);
    }

    /** A local sign-in has no cloud list: a refresh reports the LAN devices as they are, to the listener too. */
    @Override
    public void refreshAll(final com.xmcamera.core.sysInterface.OnXmListener<java.util.List<XmDevice>> listener) {
        post(null);
        if (listener != null) {
            final java.util.List<XmDevice> list = new java.util.ArrayList<>();
            for (MdXmDevice d : getDevices()) {
                list.add(d.getDevInfo());
            }
            new android.os.Handler(android.os.Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onSuc(list);
                }
            });
        }
    }
}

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

    /** A local sign-in has no cloud list: a refresh reports the LAN devices as they are. */
    @Override
    public void refreshAll(com.xmcamera.core.sysInterface.OnXmListener<java.util.List<XmDevice>> listener) {
        post(null);
    }
}

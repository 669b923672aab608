/*
 * Loads the cloud 4G parameters for this one device on the calling thread and looks up its entry
 * by the device's uuid; the load runs even when the listener is null. Parameters that are found go
 * to onSuc, and a missing entry goes to onErr with ERR_NO_4G_INFO.
 */
package f7;

import android.content.Context;

import com.pelrelio.model.MdXmDevice;
import com.xmcamera.core.model.Xm4GDeviceParam;
import com.xmcamera.core.model.XmErrInfo;
import com.xmcamera.core.sysInterface.OnXmListener;

import java.util.Collections;
import java.util.Map;

import cloud.Cloud4GParamLoader;

/** Reads a 4G camera's SIM data from the cloud again; the listener (may be null) hears it. */
public class Device4GHelper {
    public static final int ERR_NO_4G_INFO = 910;

    public static void refresh4GInfo(Context context, String serverCode, MdXmDevice device, boolean force,
            OnXmListener<Xm4GDeviceParam> listener) {
        Map<String, Xm4GDeviceParam> map = Cloud4GParamLoader.loadParams(context, Collections.singletonList(device));
        Xm4GDeviceParam p = map.get(device.getDevInfo().getmUuid());
        if (listener == null) {
            return;
        }
        if (p != null) {
            listener.onSuc(p);
        } else {
            listener.onErr(new XmErrInfo(ERR_NO_4G_INFO, 0));
        }
    }
}

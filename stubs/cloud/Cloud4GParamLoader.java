// Stand-in for the maker's 4G card web service (not part of the build; no address of it in the code).
package cloud;

import android.content.Context;

import com.pelrelio.model.MdXmDevice;
import com.xmcamera.core.model.Xm4GDeviceParam;
import com.xmcamera.core.model.XmAccount;
import com.xmcamera.core.model.XmFeatureAction;
import com.xmcamera.core.sys.XmSdkManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The SIM data (IMSI, CGSN) of the 4G cameras among the devices, by uuid, as the cloud knows it: the record the
 * camera SDK stand-in keeps for the camera ("cloudImsi"/"cloudCgsn" of its state, else the camera's own SIM).
 */
public class Cloud4GParamLoader {
    public static Map<String, Xm4GDeviceParam> loadParams(Context context, List<MdXmDevice> devices) {
        Map<String, Xm4GDeviceParam> map = new HashMap<>();
        XmSdkManager sdk = XmSdkManager.getInstance();
        XmAccount account = sdk.xmGetCurAccount();
        if (account == null || devices == null) {
            return map;
        }
        for (MdXmDevice d : devices) {
            int id = d.getDevInfo().getmCameraId();
            if (!sdk.xmCheckFeature(XmFeatureAction.FEATURE_4G_Camera, id)) {
                continue;
            }
            Xm4GDeviceParam p = sdk.cloudSim(id);
            if (p != null) {
                map.put(d.getDevInfo().getmUuid(), p);
            }
        }
        return map;
    }

    public static Map<String, Xm4GDeviceParam> load(Context context, List<MdXmDevice> devices) {
        return loadParams(context, devices);
    }
}

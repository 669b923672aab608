// Stand-in for the maker's cloud-prompt web service (not part of the build; no address of it in the code).
package cloud;

import android.content.Context;

import com.pelrelio.model.MdXmDevice;
import com.xmcamera.core.model.XmCloudResult;
import com.xmcamera.core.sys.XmSdkManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import logging.Logger;

/**
 * Asks the maker's web service for the cloud-storage and value-added prompts of the given cameras: the service's
 * answer comes from the camera SDK stand-in's cloud state (a prompt for a camera without a cloud order).
 */
public class CloudRequest {
    public static Map<Integer, XmCloudResult> queryCloudResults(Context context, String serverCode, boolean force,
            String scene, List<MdXmDevice> devices) {
        Map<Integer, XmCloudResult> results = new HashMap<>();
        for (MdXmDevice d : devices == null ? java.util.Collections.<MdXmDevice>emptyList() : devices) {
            int cameraId = d.getDevInfo().getmCameraId();
            XmCloudResult r = XmSdkManager.getInstance().cloudPrompt(cameraId);
            if (r != null) {
                results.put(cameraId, r);
            }
        }
        Logger.log("CloudRequest", "queryCloudResults server=" + serverCode + " scene=" + scene + ": " + results.size());
        return results;
    }
}

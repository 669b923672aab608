package cloud;

import android.content.Context;

import com.pelrelio.model.MdXmDevice;
import com.xmcamera.core.model.XmCloudResult;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import logging.Logger;

/**
 * Asks the maker's web service for the cloud-storage and value-added prompts of the given cameras. That service
 * is not part of the build (no address in the code to reach it), so no camera gets a prompt: the map is empty.
 */
public class CloudRequest {
    public static Map<Integer, XmCloudResult> queryCloudResults(Context context, String serverCode, boolean force,
            String scene, List<MdXmDevice> devices) {
        Logger.log("CloudRequest", "queryCloudResults server=" + serverCode + " scene=" + scene + " devices="
                + (devices == null ? 0 : devices.size()) + ": no prompt service");
        return new HashMap<>();
    }
}

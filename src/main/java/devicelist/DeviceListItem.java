package devicelist;

import android.content.Context;

import com.pelrelio.model.MdXmDevice;
import com.pelrelio.model.XmPreloadingActivation;
import com.xmcamera.core.model.Xm4GDeviceParam;
import com.xmcamera.core.model.XmCloudResult;

import expandable.ListItem;

/**
 * One row of the device list: a camera (type 0), an IoT device such as a lamp (10-12 by its IoT type), or,
 * with no device, the AP-help row (-1). It carries the row's cloud state, cloud prompts, lamp mode and 4G data.
 */
public class DeviceListItem implements ListItem {
    public MdXmDevice device;
    public int cloudState;
    public XmCloudResult mCloudAndValue;
    /** The lamp mode read from the device; -1 = not read yet. */
    public int mLedCtrlMode = -1;
    private Xm4GDeviceParam fourGParams;
    private XmPreloadingActivation activation;

    public DeviceListItem(MdXmDevice device) {
        this.device = device;
    }

    @Override
    public int getItemType() {
        if (device == null || device.getDevInfo() == null) {
            return -1;
        }
        if (device.getDevInfo().isIotDevice()) {
            return 9 + Math.min(Math.max(device.getDevInfo().getmIotType(), 1), 3);
        }
        return 0;
    }

    public void setCloudState(int cloudState) {
        this.cloudState = cloudState;
    }

    public void setCloudResult(XmCloudResult cloudResult) {
        this.mCloudAndValue = cloudResult;
    }

    public void setFourGParams(Xm4GDeviceParam params) {
        this.fourGParams = params;
    }

    public void setDeviceParam(Xm4GDeviceParam params) {
        setFourGParams(params);
    }

    public void setActivation(XmPreloadingActivation activation) {
        this.activation = activation;
    }

    /** A 4G camera can go online only with its SIM data known (its card is activated). */
    public boolean is4GEnable(Context context) {
        return fourGParams != null && fourGParams.getImsi() != null && !fourGParams.getImsi().isEmpty();
    }
}

// Stand-in for the camera SDK's cloud query result (not served by any registry).
package com.xmcamera.core.model;

/** The cloud answer for one camera: the cloud-storage prompt and the value-added (update) prompt. */
public class XmCloudResult {
    private final XmCloudInformation cloud;
    private final XmCloudInformation update;

    public XmCloudResult(XmCloudInformation cloud, XmCloudInformation update) {
        this.cloud = cloud;
        this.update = update;
    }

    public XmCloudInformation getCloud() {
        return cloud;
    }

    public XmCloudInformation getUpdate() {
        return update;
    }
}

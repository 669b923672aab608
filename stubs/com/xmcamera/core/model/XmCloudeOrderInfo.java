// Stand-in for the camera SDK's cloud order model (not served by any registry).
package com.xmcamera.core.model;

/** A camera's cloud order: provider 0 = none; the end time in epoch seconds. */
public class XmCloudeOrderInfo {
    private final int cloud_provider_id;
    private final long order_end_time;

    public XmCloudeOrderInfo(int providerId, long orderEndTime) {
        cloud_provider_id = providerId;
        order_end_time = orderEndTime;
    }

    public int getCloud_provider_id() {
        return cloud_provider_id;
    }

    public long getOrder_end_time() {
        return order_end_time;
    }
}

// Stand-in for the camera SDK's cloud order (not served by any registry).
package com.xmcamera.core.model;

/** A camera's cloud-storage order. Provider 0 = no order (unpaid). */
public class XmCloudeOrderInfo {
    private int cloud_provider_id;
    private int order_start_time;
    private int order_end_time;
    private String config;

    public XmCloudeOrderInfo() {
    }

    public XmCloudeOrderInfo(int cloud_provider_id, int order_start_time, int order_end_time, String config) {
        this.cloud_provider_id = cloud_provider_id;
        this.order_start_time = order_start_time;
        this.order_end_time = order_end_time;
        this.config = config;
    }

    public int getCloud_provider_id() {
        return cloud_provider_id;
    }

    public int getOrder_start_time() {
        return order_start_time;
    }

    public int getOrder_end_time() {
        return order_end_time;
    }

    public String getConfig() {
        return config;
    }
}

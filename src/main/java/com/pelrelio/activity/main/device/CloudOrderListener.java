/*
 * Receives the cloud order reply requested by CloudClickListener and reports it through the
 * adapter's listener: a nonzero provider id opens the cloud page for the camera, while a zero id
 * or any error reports the order as not found for the item.
 */
package com.pelrelio.activity.main.device;

import com.xmcamera.core.model.XmCloudeOrderInfo;
import com.xmcamera.core.model.XmErrInfo;
import com.xmcamera.core.sysInterface.OnXmListener;

class CloudOrderListener implements OnXmListener<XmCloudeOrderInfo> {
    final CloudClickListener clickListener;

    CloudOrderListener(CloudClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onSuc(XmCloudeOrderInfo xmCloudeOrderInfo) {
        if (xmCloudeOrderInfo.getCloud_provider_id() != 0) {
            clickListener.adapter.listener.onOpenCloud(clickListener.cameraId);
        } else {
            clickListener.adapter.listener.onCloudOrderNotFound(clickListener.item);
        }
    }

    @Override
    public void onErr(XmErrInfo xmErrInfo) {
        clickListener.adapter.listener.onCloudOrderNotFound(clickListener.item);
    }
}

/*
 * First step in opening a camera's cloud storage screen. It receives the device's feature string,
 * and if the cloud order feature is listed, it requests the cloud order info through a
 * CloudOrderInfoCallback, which reads this object's fragment and camera id. If the feature is
 * missing, or the feature query fails, it hides the loading indicator and shows a toast.
 */
package com.pelrelio.activity.main.device;

import feature.FeatureSupport;

import com.pelrelio.R;
import com.xmcamera.core.model.XmErrInfo;
import com.xmcamera.core.sysInterface.OnXmListener;

import hb.BindLogger;

class CloudOrderFeatureCallback implements OnXmListener<String> {

    final FragmentDeviceListV3 fragment;
    final int cameraId;

    public CloudOrderFeatureCallback(FragmentDeviceListV3 fragment, int cameraId) {
        this.fragment = fragment;
        this.cameraId = cameraId;
    }

    @Override
    public void onSuc(String feature) {
        if (FeatureSupport.contains(FeatureSupport.CLOUD_ORDER_FEATURE, feature)) {
            fragment.xmSystem.xmGetInfoManager(cameraId).xmGetCloudOrderInfo(new CloudOrderInfoCallback(this));
        } else {
            fragment.activity.dismissLoading();
            BindLogger.showToast(fragment.activity, R.string.this_device_does_not_support_this_feature);
        }
    }

    @Override
    public void onErr(XmErrInfo xmErrInfo) {
        //处理错误
        fragment.activity.dismissLoading();
        fragment.activity.handleXmErr(xmErrInfo.errId, xmErrInfo.errCode);
        // The timeout toast is shown whether or not handleXmErr handled the error.
        BindLogger.showToast(fragment.activity, R.string.connect_timeout);
    }
}

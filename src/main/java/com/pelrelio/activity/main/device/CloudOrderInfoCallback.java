/*
 * Handles the cloud order query for one camera and chooses the next screen. A non-zero cloud
 * provider id, or failing that a non-empty cloud order string from the info manager's stored copy,
 * opens DevCloudActivity with request code 102. With neither, the purchase screen opens in guide
 * mode with request code 101. On an error it posts a CloudOrderRetryTask 500 ms later, counting
 * attempts in the fragment's unreadCount.
 */
package com.pelrelio.activity.main.device;

import android.content.Intent;

import com.pelrelio.R;
import com.pelrelio.activity.device.DevCloudActivity;
import com.pelrelio.activity.more.ActivityCloudStoragePurchase;
import com.xmcamera.core.model.XmCloudeOrderInfo;
import com.xmcamera.core.model.XmErrInfo;
import com.xmcamera.core.sysInterface.OnXmListener;

import hb.BindLogger;
import hb.StringUtils;

import transition.ActivityTransition;

import logging.Logger;

class CloudOrderInfoCallback implements OnXmListener<XmCloudeOrderInfo> {
    final CloudOrderFeatureCallback featureCallback;

    public CloudOrderInfoCallback(CloudOrderFeatureCallback featureCallback) {
        this.featureCallback = featureCallback;
    }

    @Override
    public void onSuc(XmCloudeOrderInfo xmCloudeOrderInfo) {
        featureCallback.fragment.activity.dismissLoading();
        // A provider id of 0 falls through to the stored order string, so a camera with a saved
        // order still reaches the cloud screen.
        if (xmCloudeOrderInfo.getCloud_provider_id() != 0) {
            Intent intent = new Intent(featureCallback.fragment.getActivity(), DevCloudActivity.class);
            intent.putExtra("device_camera_id", featureCallback.cameraId);
            featureCallback.fragment.startActivityForResult(intent, 102);
            ActivityTransition.transitionCurrent2Next(featureCallback.fragment.getActivity());
        } else if (StringUtils.hasText(featureCallback.fragment.xmSystem.xmGetInfoManager(featureCallback.cameraId).xmGetCloudOrderFromSp())) {
            Intent intent = new Intent(featureCallback.fragment.getActivity(), DevCloudActivity.class);
            intent.putExtra("device_camera_id", featureCallback.cameraId);
            featureCallback.fragment.startActivityForResult(intent, 102);
            ActivityTransition.transitionCurrent2Next(featureCallback.fragment.getActivity());
        } else {
            /**
             * 去指引
             */
            Logger.debug("==============NeedGuideTag==================");
            Intent intent = new Intent(featureCallback.fragment.getActivity(), ActivityCloudStoragePurchase.class);
            intent.putExtra("device_camera_id", featureCallback.cameraId);
            intent.putExtra("needGuide", true);
            featureCallback.fragment.startActivityForResult(intent, 101);
            // Stores the camera the purchase guide was opened for on the fragment, next to request
            // code 101.
            featureCallback.fragment.purchase_guide_cameraid = featureCallback.cameraId;
            ActivityTransition.transitionCurrent2Next(featureCallback.fragment.getActivity());
        }
    }

    @Override
    public void onErr(XmErrInfo xmErrInfo) {
        // With unreadCount starting at 0, the first failure retries and sets the count to 1, and
        // the second failure retries and sets it to 2. The third failure finds 2, so it skips the
        // retry and reports the error, which makes three attempts in all.
        if (featureCallback.fragment.unreadCount < 2) {
            featureCallback.fragment.unreadCount++;
            featureCallback.fragment.handler.postDelayed(new CloudOrderRetryTask(this), 500);
        } else {
            // The count is shared on the fragment, so it is cleared here to let the next cloud
            // request start with a full retry budget.
            featureCallback.fragment.unreadCount = 0;
            //处理错误
            featureCallback.fragment.activity.dismissLoading();
            featureCallback.fragment.activity.handleXmErr(xmErrInfo.errId, xmErrInfo.errCode);
            BindLogger.showToast(featureCallback.fragment.activity, R.string.connect_timeout);
        }
    }
}

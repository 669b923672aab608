package com.pelrelio.activity.main;

import com.xmcamera.core.model.XmErrInfo;
import com.xmcamera.core.sysInterface.OnXmListener;

/**
 * Cloud-lock listener used after a successful TF card lookup; it writes the flag to the item at
 * the captured index.
 */
class FragmentAlarmV3$RefreshTfCardTask$TfCardListener$TfCardSwitchListener implements OnXmListener<Boolean> {

    final FragmentAlarmV3$RefreshTfCardTask$TfCardListener tfCardListener;

    FragmentAlarmV3$RefreshTfCardTask$TfCardListener$TfCardSwitchListener(
        FragmentAlarmV3$RefreshTfCardTask$TfCardListener tfCardListener) {
        this.tfCardListener = tfCardListener;
    }

    @Override
    public void onSuc(Boolean aBoolean) {
        tfCardListener.task.fragment.itemList.items.get(tfCardListener.index).setCloudLocked(aBoolean);
        tfCardListener.task.fragment.activity.runOnUiThread(
            new FragmentAlarmV3$RefreshTfCardTask$TfCardListener$TfCardSwitchListener$NotifyAdapterTaskAfterSwitch(this));
    }

    /**
     * Failures leave the item's cloud-lock flag unchanged.
     */
    @Override
    public void onErr(XmErrInfo xmErrInfo) {
    }
}

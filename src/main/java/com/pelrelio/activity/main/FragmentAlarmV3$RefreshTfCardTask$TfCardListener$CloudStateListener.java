package com.pelrelio.activity.main;

import com.xmcamera.core.model.XmErrInfo;
import com.xmcamera.core.sysInterface.OnXmListener;

/**
 * Handles the cloud-lock query that follows a failed TF card lookup, and writes the result to the
 * item at the listener's index.
 */
class FragmentAlarmV3$RefreshTfCardTask$TfCardListener$CloudStateListener implements OnXmListener<Boolean> {

    final FragmentAlarmV3$RefreshTfCardTask$TfCardListener tfCardListener;

    FragmentAlarmV3$RefreshTfCardTask$TfCardListener$CloudStateListener(
        FragmentAlarmV3$RefreshTfCardTask$TfCardListener tfCardListener) {
        this.tfCardListener = tfCardListener;
    }

    @Override
    public void onSuc(Boolean value) {
        FragmentAlarmV3$RefreshTfCardTask$TfCardListener listener = this.tfCardListener;
	    listener.task.fragment.itemList.items.get(listener.index).setCloudLocked(value);
        // notifyDataSetChanged has to run on the UI thread, so it is posted there rather than
        // called here.
        this.tfCardListener.task.fragment.activity.runOnUiThread(
            new FragmentAlarmV3$RefreshTfCardTask$TfCardListener$CloudStateListener$NotifyAdapterTask(this));
    }

    /**
     * Errors are ignored, and the item keeps its previous cloud-lock flag.
     */
    @Override
    public void onErr(XmErrInfo xmErrInfo) {
    }
}

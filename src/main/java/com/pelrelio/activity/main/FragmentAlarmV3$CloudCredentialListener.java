package com.pelrelio.activity.main;

import android.text.format.Time;

import com.xmcamera.core.model.XmCloudCredentialInfo;
import com.xmcamera.core.model.XmErrInfo;
import com.xmcamera.core.sysInterface.OnXmListener;

/**
 * Holds the upload parameters while a cloud credential is fetched, so the upload can start or the
 * fetch can be retried with the same values.
 */
class FragmentAlarmV3$CloudCredentialListener implements OnXmListener<XmCloudCredentialInfo> {

	final String accountId;
	final String accountName;
	final int cameraId;
	final String deviceUuid;
	final Time endTime;
	final Time pivotTime;
	final Time startTime;
    final FragmentAlarmV3 fragment;

    FragmentAlarmV3$CloudCredentialListener(FragmentAlarmV3 alarmFragment, String accountName,
                                            String accountId, String deviceUuid,
                                            Time startTime, Time endTime,
                                            Time time, int cameraId) {
		this.fragment = alarmFragment;
		this.accountName = accountName;
		this.accountId = accountId;
		this.deviceUuid = deviceUuid;
		this.startTime = startTime;
		this.endTime = endTime;
		this.pivotTime = time;
		this.cameraId = cameraId;
    }

	@Override
	public void onSuc(XmCloudCredentialInfo credentialInfo) {
        // A fresh credential resets the upload retry counter. The first upload passes an empty
        // last argument, and retries pass the login-country value there instead.
        fragment.cloudRetryCount = 0;
        fragment.uploadCloudIndex(credentialInfo, accountName, accountId, deviceUuid, startTime,
            endTime, cameraId, "");
	}

	@Override
	public void onErr(XmErrInfo xmErrInfo) {
        // With the counter starting at 0, this allows two retries one second apart, three attempts
        // in all; after that the index step moves on.
        if (fragment.credentialRetryCount < 2) {
			fragment.credentialRetryCount++;
            fragment.uiHandler.postDelayed(new FragmentAlarmV3$CloudCredentialListener$RetryCredentialTask(this), 1000);
		} else {
            fragment.nextIndexStep();
		}
	}
}

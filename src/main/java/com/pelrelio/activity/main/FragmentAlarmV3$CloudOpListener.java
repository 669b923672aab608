package com.pelrelio.activity.main;

import android.text.format.Time;

import com.pelrelio.myutil.LoginCountryUtil;
import com.xmcamera.core.model.XmCloudCredentialInfo;
import com.xmcamera.core.model.XmErrInfo;
import com.xmcamera.core.sysInterface.OnXmSimpleListener;

/**
 * Result of one cloud index upload. Success and exhausted retries both advance to the next index
 * step.
 */
class FragmentAlarmV3$CloudOpListener implements OnXmSimpleListener {

    final FragmentAlarmV3 fragment;

	final XmCloudCredentialInfo credentialInfo;
	final String accountName;
	final String accountId;
	final String deviceUuid;
    final Time startTime;
    final Time endTime;
    final int cameraId;

	FragmentAlarmV3$CloudOpListener(FragmentAlarmV3 fragment, XmCloudCredentialInfo info,
                                    String accountName, String accountId, String deviceUuid,
                                    Time startTime, Time endTime,
                                    int cameraId) {
		this.fragment = fragment;
		this.credentialInfo = info;
		this.accountName = accountName;
		this.accountId = accountId;
		this.deviceUuid = deviceUuid;
		this.startTime = startTime;
		this.endTime = endTime;
		this.cameraId = cameraId;
    }

	@Override
	public void onErr(XmErrInfo xmErrInfo) {
        // Counter values 0 and 1 retry after one second, so there are at most two retries before
        // this upload is given up.
        if (fragment.cloudRetryCount < 2) {
			if (xmErrInfo.errCode == 6L || xmErrInfo.errCode == 7L) {
				// error codes 6 and 7: refresh before retrying
                LoginCountryUtil.refresh(fragment.activity,
                    fragment.xmSystem.xmGetUserLoginCountry());
			}
            fragment.cloudRetryCount++;
            fragment.uiHandler.postDelayed(new FragmentAlarmV3$CloudOpListener$RetryCloudTask(this), 1000);
		} else {
            fragment.nextIndexStep();
		}
	}

	@Override
	public void onSuc() {
        fragment.nextIndexStep();
	}
}

package com.pelrelio.activity.main;

import com.pelrelio.myutil.LoginCountryUtil;

/**
 * Delayed retry of the cloud index upload with the same parameters, this time passing the
 * login-country value from LoginCountryUtil as the last argument.
 */
class FragmentAlarmV3$CloudOpListener$RetryCloudTask implements Runnable {

	final FragmentAlarmV3$CloudOpListener listener;

	FragmentAlarmV3$CloudOpListener$RetryCloudTask(FragmentAlarmV3$CloudOpListener cloudOpListener) {
		listener = cloudOpListener;
    }

	@Override
	public void run() {
		FragmentAlarmV3 fragment = listener.fragment;
		fragment.uploadCloudIndex(listener.credentialInfo, listener.accountName,
            listener.accountId, listener.deviceUuid, listener.startTime,
				listener.endTime, listener.cameraId,
                LoginCountryUtil.get(fragment.activity,
                    fragment.xmSystem.xmGetUserLoginCountry()));
	}
}

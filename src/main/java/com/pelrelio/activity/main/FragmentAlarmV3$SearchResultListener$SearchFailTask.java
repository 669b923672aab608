package com.pelrelio.activity.main;

import com.pelrelio.R;

import hint.BindLogger;

/**
 * Runs on the UI handler when the remote file search fails: it hides the loading view and shows
 * the failure message.
 */
class FragmentAlarmV3$SearchResultListener$SearchFailTask implements Runnable {

	final FragmentAlarmV3$SearchResultListener listener;

	FragmentAlarmV3$SearchResultListener$SearchFailTask(FragmentAlarmV3$SearchResultListener searchListener) {
		listener = searchListener;
    }

	@Override
	public void run() {
		listener.fragment.activity.hideLoading();
		BindLogger.show(
            listener.fragment.activity, R.string.record_searching_fail);
	}
}

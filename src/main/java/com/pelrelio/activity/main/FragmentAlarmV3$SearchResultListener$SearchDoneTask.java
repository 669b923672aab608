package com.pelrelio.activity.main;

import java.util.List;

class FragmentAlarmV3$SearchResultListener$SearchDoneTask implements Runnable {

	final List searchResultList;
	final FragmentAlarmV3$SearchResultListener listener;

	FragmentAlarmV3$SearchResultListener$SearchDoneTask(FragmentAlarmV3$SearchResultListener searchListener,
                                                        List resultList) {
		listener = searchListener;
		searchResultList = resultList;
    }

	@Override
	public void run() {
        listener.fragment.activity.hideLoading();
		// When no remote recordings are found, the play choice for the camera is offered instead
		// of playing the alarm file.
		if (searchResultList.size() == 0) {
            listener.fragment.showPlayChoice(listener.alarmFile.getCameraId());
		} else {
            listener.fragment.playAlarmFile(listener.alarmFile);
		}
	}
}

package com.pelrelio.activity.main;

import com.pelrelio.model.XmIndexAlarmFile;
import com.xmcamera.core.model.XmErrInfo;
import com.xmcamera.core.model.XmRemoteFile;
import com.xmcamera.core.sysInterface.OnXmListener;

import java.util.List;

/**
 * Receives the remote file search for one alarm file. Both outcomes are posted to the UI handler
 * because they touch the loading view and start dialogs or playback.
 */
class FragmentAlarmV3$SearchResultListener implements OnXmListener<List<XmRemoteFile>> {

	final XmIndexAlarmFile alarmFile;

	final FragmentAlarmV3 fragment;

	FragmentAlarmV3$SearchResultListener(FragmentAlarmV3 alarmFragment,
                                         XmIndexAlarmFile xmIndexAlarmFile) {
		fragment = alarmFragment;
		alarmFile = xmIndexAlarmFile;
    }

	@Override
	public void onSuc(List<XmRemoteFile> xmRemoteFileList) {
        fragment.uiHandler.post(new FragmentAlarmV3$SearchResultListener$SearchDoneTask(this,
            xmRemoteFileList));
	}

	@Override
	public void onErr(XmErrInfo xmErrInfo) {
        fragment.uiHandler.post(new FragmentAlarmV3$SearchResultListener$SearchFailTask(this));
	}
}

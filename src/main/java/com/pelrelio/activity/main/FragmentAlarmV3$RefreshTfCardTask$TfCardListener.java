package com.pelrelio.activity.main;

import com.pelrelio.myutil.StoreStateChecker;
import com.xmcamera.core.model.XmErrInfo;
import com.xmcamera.core.model.XmTFCard;
import com.xmcamera.core.sysInterface.OnXmListener;

import java.util.List;

import logging.Logger;

/**
 * Receives the TF card list for one camera. The index is the item's position when the query
 * started, so the item list must keep its order until this returns.
 */
class FragmentAlarmV3$RefreshTfCardTask$TfCardListener implements OnXmListener<List<XmTFCard>> {

	final int cameraId;
	final int index;
    final FragmentAlarmV3$RefreshTfCardTask task;

    FragmentAlarmV3$RefreshTfCardTask$TfCardListener(FragmentAlarmV3$RefreshTfCardTask refreshTfCardTask,
                                                     int i, int i2) {
        task = refreshTfCardTask;
        cameraId = i;
        index = i2;
    }

    @Override
    public void onSuc(List<XmTFCard> tfCardList) {
        // A null or empty list counts as no card.
        boolean isHaveTFCard = tfCardList != null && tfCardList.size() > 0;
        Logger.log("FragmentAlarmV3TAG", cameraId + " refreshIsHaveTFCard onSuc:" + isHaveTFCard);
        task.fragment.itemList.items.get(index).setTfCard(isHaveTFCard);
        StoreStateChecker.queryCloudLocked(cameraId, new FragmentAlarmV3$RefreshTfCardTask$TfCardListener$TfCardSwitchListener(this));
    }

    @Override
    public void onErr(XmErrInfo xmErrInfo) {
        Logger.log("FragmentAlarmV3TAG", cameraId + " refreshIsHaveTFCard onErr:" + xmErrInfo.errCode);

        // An error is treated as no card, but the cloud-lock query still runs.
        task.fragment.itemList.items.get(index).setTfCard(false);
        StoreStateChecker.queryCloudLocked(cameraId, new FragmentAlarmV3$RefreshTfCardTask$TfCardListener$CloudStateListener(this));
    }
}

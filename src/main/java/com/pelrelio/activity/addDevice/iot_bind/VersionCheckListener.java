/*
 * Handles the firmware version reply for one device. Errors retry through RetryVersionCheckTask
 * until the retries run out, and then RenameAfterFailTask runs. A reply hides loading and is
 * judged by ResultChecker.check, which posts either the matched or the mismatch task.
 */
package com.pelrelio.activity.addDevice.iot_bind;

import com.pelrelio.myutil.ResultChecker;
import com.xmcamera.core.model.XmDevice;
import com.xmcamera.core.model.XmErrInfo;
import com.xmcamera.core.sysInterface.OnXmListener;

class VersionCheckListener implements OnXmListener<String> {
    final BindIpcSmartConfigStartFragment fragment;
    final XmDevice device;
    final boolean shake;

    VersionCheckListener(BindIpcSmartConfigStartFragment fragment, XmDevice device, boolean shake) {
        this.fragment = fragment;
        this.device = device;
        this.shake = shake;
    }

    public void onErr(XmErrInfo xmErrInfo) {
        // Retries while retryCount is 0 to 3, so the fifth consecutive error leads to renaming.
        if (fragment.retryCount <= fragment.maxRetries) {
            fragment.uiHandler.post(new RetryVersionCheckTask(this));
        } else {
            fragment.uiHandler.post(new RenameAfterFailTask(this));
        }
    }

    public void onSuc(String s) {
        fragment.activity.hideLoading();
        if (ResultChecker.check(0, s)) {
            fragment.uiHandler.post(new VersionMatchedTask(this));
        } else {
            fragment.uiHandler.post(new VersionMismatchTask(this));
        }
    }
}

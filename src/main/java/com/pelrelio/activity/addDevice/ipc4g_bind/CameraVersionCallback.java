/*
 * Receives the camera-version result requested in onDeviceAdded and turns it into the rename
 * dialog, always posted to the activity's uiHandler. The device and unionReady flag it carries
 * pass straight through to showRenameDialog; only the isNew argument differs by outcome.
 */
package com.pelrelio.activity.addDevice.ipc4g_bind;

import com.pelrelio.myutil.ResultChecker;
import com.xmcamera.core.model.XmDevice;
import com.xmcamera.core.model.XmErrInfo;
import com.xmcamera.core.sysInterface.IXmInfoManager;
import com.xmcamera.core.sysInterface.OnXmListener;

class CameraVersionCallback implements OnXmListener<String> {
    /**
     * Starts at 3; onErr re-requests while it is above 0, so there are up to four version requests
     * in all before giving up.
     */
    int retriesLeft;
    final IPC4GBindStartActivity activity;
    final IXmInfoManager manager;
    final XmDevice device;
    final boolean unionReady;

    CameraVersionCallback(IPC4GBindStartActivity activity, IXmInfoManager manager, XmDevice device, boolean unionReady) {
        this.activity = activity;
        this.manager = manager;
        this.device = device;
        this.unionReady = unionReady;
        this.retriesLeft = 3;
    }

    @Override
    public void onSuc(String version) {
        activity.base.hideLoading();
        // When ResultChecker.check returns true, the dialog opens with isNew false, so no
        // encryption step follows; otherwise it opens with isNew true.
        if (ResultChecker.check(0, version)) {
            activity.uiHandler.post(new VersionRetryRunnable(this));
            return;
        }
        activity.uiHandler.post(new SuccessRenameRunnable(this));
    }

    @Override
    public void onErr(XmErrInfo err) {
        new StringBuilder().append("4G xmGetCameraVersion onErr:").append(err.errCode).append(", retry:").append(retriesLeft);
        // Post-decrement: values 3, 2 and 1 each retry with this same callback; at 0 the error
        // runnable opens the dialog with isNew true.
        if (retriesLeft-- > 0) {
            manager.xmGetCameraVersion(this);
        } else {
            activity.uiHandler.post(new ErrorRenameRunnable(this));
        }
    }
}

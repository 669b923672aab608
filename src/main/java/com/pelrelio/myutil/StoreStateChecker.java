package com.pelrelio.myutil;

import com.pelrelio.model.MdXmDevice;
import com.xmcamera.core.model.XmErrInfo;
import com.xmcamera.core.sysInterface.OnXmListener;

/**
 * Asks the maker's storage service where a camera should record (302 = on both card and cloud). That service is
 * not part of the build, so the listener hears an error.
 */
public class StoreStateChecker {
    public static final int ERR_NO_SERVICE = 920;

    public static void check(MdXmDevice device, OnXmListener<Integer> listener) {
        listener.onErr(new XmErrInfo(ERR_NO_SERVICE, 0));
    }
}

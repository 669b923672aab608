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

    // alarm tab
    /** The last store state the service gave for the camera (105 = cannot record); 0 while none is known. */
    public static int getState(int cameraId) {
        Integer state = states.get(cameraId);
        return state == null ? 0 : state;
    }

    private static final java.util.Map<Integer, Integer> states = new java.util.concurrent.ConcurrentHashMap<>();

    /** Whether the camera's cloud is locked: no cloud order that still runs. */
    public static void queryCloudLocked(int cameraId, final OnXmListener<Boolean> listener) {
        com.xmcamera.core.sys.XmSdkManager.getInstance().xmGetInfoManager(cameraId).xmGetCloudOrderInfo(
                new OnXmListener<com.xmcamera.core.model.XmCloudeOrderInfo>() {
                    @Override
                    public void onSuc(com.xmcamera.core.model.XmCloudeOrderInfo order) {
                        listener.onSuc(order.getCloud_provider_id() == 0
                                || order.getOrder_end_time() <= System.currentTimeMillis() / 1000L);
                    }

                    @Override
                    public void onErr(XmErrInfo err) {
                        listener.onErr(err);
                    }
                });
    }
    // play area
    /**
     * Where the camera can play recordings from: 102/103 with a TF card, 105/106 without; 103 and 106 when its
     * cloud order runs.
     */
    public static void queryStoreState(final int cameraId, final OnXmListener<Integer> listener) {
        final com.xmcamera.core.sysInterface.IXmInfoManager info =
                com.xmcamera.core.sys.XmSdkManager.getInstance().xmGetInfoManager(cameraId);
        info.xmGetTFCard(new OnXmListener<java.util.List<com.xmcamera.core.model.XmTFCard>>() {
            @Override
            public void onSuc(final java.util.List<com.xmcamera.core.model.XmTFCard> cards) {
                queryCloudLocked(cameraId, new OnXmListener<Boolean>() {
                    @Override
                    public void onSuc(Boolean locked) {
                        int state = cards != null && !cards.isEmpty() ? (locked ? 102 : 103) : (locked ? 105 : 106);
                        states.put(cameraId, state);
                        listener.onSuc(state);
                    }

                    @Override
                    public void onErr(XmErrInfo err) {
                        listener.onErr(err);
                    }
                });
            }

            @Override
            public void onErr(XmErrInfo err) {
                listener.onErr(err);
            }
        });
    }
}

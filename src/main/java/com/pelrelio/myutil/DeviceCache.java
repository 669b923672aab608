package com.pelrelio.myutil;

import com.pelrelio.model.MdXmDevice;
import com.xmcamera.core.model.XmDevice;
import com.xmcamera.core.sys.XmSdkManager;

import java.util.Collections;
import java.util.List;

import d8.DeviceCacheUtil;
import hb.ObjectCache;

import monitor.DeviceMonitor;
import monitor.MonitorRegistry;

/**
 * The signed-in account's devices as the device monitor holds them, looked up by uuid: a copy for the row to
 * draw (a row marks a 4G camera without its card data offline on its copy only; the monitor keeps what the
 * cloud says, which refresh4GOnlineStatus hands back to the rows). Else the user's cached LAN devices.
 */
public class DeviceCache {
    public static MdXmDevice findByUuid(String uuid) {
        Object m = MonitorRegistry.get("TAG_DEV_MONITOR");
        if (!(m instanceof DeviceMonitor) || uuid == null) {
            return null;
        }
        for (MdXmDevice d : ((DeviceMonitor) m).getDevices()) {
            if (d.getDevInfo() != null && uuid.equals(d.getDevInfo().getmUuid())) {
                MdXmDevice copy = new MdXmDevice();
                copy.initWithDev(d);
                return copy;
            }
        }
        // a local sign-in off the hotspot lists the user's cached LAN devices (offline), which the monitor lacks
        List<?> cached = ObjectCache.readList(DeviceCacheUtil.getUserCacheKey(
                "" + XmSdkManager.getInstance().xmGetCurAccount().getmUserId()));
        for (Object o : cached == null ? Collections.emptyList() : cached) {
            if (o instanceof XmDevice && uuid.equals(((XmDevice) o).getmUuid())) {
                return new MdXmDevice((XmDevice) o, false, "", "", 0, false);
            }
        }
        return null;
    }
}

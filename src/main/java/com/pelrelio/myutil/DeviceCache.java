package com.pelrelio.myutil;

import com.pelrelio.model.MdXmDevice;

import monitor.DeviceMonitor;
import monitor.MonitorRegistry;

/**
 * The signed-in account's devices as the device monitor holds them, looked up by uuid: a copy for the row to
 * draw (a row marks a 4G camera without its card data offline on its copy only; the monitor keeps what the
 * cloud says, which refresh4GOnlineStatus hands back to the rows).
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
        return null;
    }
}

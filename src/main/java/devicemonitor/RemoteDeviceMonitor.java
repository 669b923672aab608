package devicemonitor;

import monitor.DeviceMonitor;

/** The monitor of a cloud sign-in: the account's device list from the server. */
public class RemoteDeviceMonitor extends DeviceMonitor {
}

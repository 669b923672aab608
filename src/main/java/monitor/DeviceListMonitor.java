package monitor;

/** A device monitor that is refreshed as a list. */
public class DeviceListMonitor extends DeviceMonitor {
    public void refreshDevices() {
        refresh();
    }
}

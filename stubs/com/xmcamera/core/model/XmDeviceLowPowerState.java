// Stand-in for the camera SDK's low-power (battery camera) state (not served by any registry).
package com.xmcamera.core.model;

/** psMode 1 = deep sleep on; expectWorkHours = the hours the battery is expected to last. */
public class XmDeviceLowPowerState {
    private final int psMode;
    private final int expectWorkHours;

    public XmDeviceLowPowerState(int psMode, int expectWorkHours) {
        this.psMode = psMode;
        this.expectWorkHours = expectWorkHours;
    }

    public int getPsMode() {
        return psMode;
    }

    public int getExpectWorkHours() {
        return expectWorkHours;
    }

    @Override
    public String toString() {
        return "XmDeviceLowPowerState{psMode=" + psMode + ", expectWorkHours=" + expectWorkHours + "}";
    }
}

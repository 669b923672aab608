// Stand-in for the camera SDK's system singleton (not served by any registry).
package com.xmcamera.core.sys;

/** The one SDK object; XmSdkManager.getInstance() returns it too. */
public class XmSystem extends XmSdkManager {
    private static XmSystem instance;

    protected XmSystem() {
    }

    public static synchronized XmSystem getInstance() {
        if (instance == null) {
            instance = new XmSystem();
        }
        return instance;
    }

    /** Test seeding: forgets the SDK object, so the next getInstance() starts afresh from the settings file. */
    public static synchronized void reset() {
        instance = null;
    }
}

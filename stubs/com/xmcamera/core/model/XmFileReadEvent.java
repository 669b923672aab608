// Stand-in for the camera SDK's cloud file-play read event model (not served by any registry).
package com.xmcamera.core.model;

/** A cloud file play event: 13 = a file is being read (next file name), 10 = the list ended (last file name). */
public class XmFileReadEvent {
    private final int mEventType;
    private final String mLastFileName;
    private final String mNextExitFileName;

    public XmFileReadEvent(int eventType, String lastFileName, String nextExitFileName) {
        mEventType = eventType;
        mLastFileName = lastFileName;
        mNextExitFileName = nextExitFileName;
    }

    public int getmEventType() {
        return mEventType;
    }

    public String getmLastFileName() {
        return mLastFileName;
    }

    public String getmNextExitFileName() {
        return mNextExitFileName;
    }
}

// Stand-in for the camera SDK's TF card (not served by any registry).
package com.xmcamera.core.model;

/** One TF (memory) card of a camera. */
public class XmTFCard {
    public final long total;
    public final long free;

    public XmTFCard(long total, long free) {
        this.total = total;
        this.free = free;
    }
}

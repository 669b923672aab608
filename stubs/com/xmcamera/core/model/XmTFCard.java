// Stand-in for the camera SDK's TF-card model (not served by any registry).
package com.xmcamera.core.model;

/** One TF card in a camera. */
public class XmTFCard {
}

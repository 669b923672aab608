// Stand-in for the camera SDK's video surface type (not served by any registry).
package com.xmcamera.core.view.decoderView;

/** The surface a stream is played into; the stand-in decodes nothing, so it only tells the player what is shown. */
public interface IXmGlView {
    /** The player reports what the surface shows now (a stream description, or null when stopped). */
    void onShow(String what);
}

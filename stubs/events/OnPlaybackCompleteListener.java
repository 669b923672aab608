// Stand-in for the camera SDK's playback-finished event listener (not served by any registry).
package events;

import com.xmcamera.core.model.XmRemotePlayOver;

public interface OnPlaybackCompleteListener {
    void onPlaybackComplete(XmRemotePlayOver over);
}

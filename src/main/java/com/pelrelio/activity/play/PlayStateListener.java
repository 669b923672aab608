package com.pelrelio.activity.play;

/**
 * The live stream is being switched (state 1) or plays again (state 0) after a stream-quality change.
 */
public interface PlayStateListener {
    void onPlayStateChange(int state);
}

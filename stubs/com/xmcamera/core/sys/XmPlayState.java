// Stand-in for the camera SDK's play controllers' shared play, sound and record state (not served by any registry).
package com.xmcamera.core.sys;

/** What each play controller (live, TF-card playback, cloud file) keeps: playing, sound on, recording. */
abstract class XmPlayState {
    boolean playing;
    boolean audioOpen;
    boolean recording;

    public synchronized boolean isPlayAudioOpen() {
        return audioOpen;
    }

    /** Sound comes on only while something plays. */
    public synchronized void openPlayAudio() {
        audioOpen = playing;
    }

    public synchronized void closePlayAudio() {
        audioOpen = false;
    }

    public synchronized boolean isRecording() {
        return recording;
    }
}

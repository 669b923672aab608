package com.pelrelio.activity.play;

import com.xmcamera.core.model.XmRemoteFile;

import java.util.List;

/** What the timeline asks its host to play; may be called off the UI thread. */
public interface PlaybackCallback {
    /** Plays a TF-card file from percent (0-100) of its length. */
    void seekFile(XmRemoteFile file, int percent);

    void playFile(XmRemoteFile file, int percent);

    /** Plays cloud files one after the other. */
    void playFileList(List<XmRemoteFile> files);

    void release();

    void stopPlayback();

    void pause();
}

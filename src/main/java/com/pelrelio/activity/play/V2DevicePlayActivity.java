/*
 * Runs one camera's play screen on the SDK's realplay and playback controllers. onCreate wires the
 * play controls, the talk-volume display and the timeline to this activity, and onStart starts the
 * live stream. A timeline request stops live view before a TF-card file or cloud list plays;
 * stopPlayback returns to live view. Live start, file playback and cloud playback all report
 * through the shared streamStarted listener, which sets up the play controls' views.
 */
package com.pelrelio.activity.play;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.myutil.storage.StoragePaths;
import com.xmcamera.core.model.XmDevice;
import com.xmcamera.core.model.XmErrInfo;
import com.xmcamera.core.model.XmRemoteFile;
import com.xmcamera.core.sysInterface.IXmRealplayCameraCtrl;
import com.xmcamera.core.sysInterface.OnXmSimpleListener;
import com.xmcamera.core.view.decoderView.IXmGlView;

import java.io.File;
import java.util.List;

import mediastore.MediaStoreHelper;

/**
 * The play screen of one camera (intent extra "ID"): live view, the play controls, talk with its
 * volume display and the lamp's light control. The video surface shows what the SDK reports.
 */
public class V2DevicePlayActivity extends BaseActivity implements IXmGlView, CaptureCallback, RecordCallback,
        IntercomListener, LightListener, PlayStateListener, PlaybackCallback {
    /**
     * The "ID" extra; -1 when the intent lacks it.
     */
    private int cameraId;
    private XmDevice device;
    private IXmRealplayCameraCtrl realplayCtrl;
    private TextView videoView;
    private View volumContainer;
    private View lightContainer;
    private XmPlayCtrlFragment playCtrl;
    private XmVolumDisplayFragment volumDisplay;
    private XmTalkVolumeDialog talkVolumeDialog;
    private XmLightCtrlFragment lightCtrl;
    private XmTimeLineFragment timeLine;
    /**
     * Set only when a recording starts; read when a stop succeeds, so the finished file can go to
     * the album.
     */
    private String recordPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_play);
        // An unknown ID leaves device null; only the title checks for that.
        cameraId = getIntent().getIntExtra("ID", -1);
        device = xmSystem.xmFindDevice(cameraId);
        realplayCtrl = xmSystem.xmGetRealplayController();
        videoView = findViewById(R.id.play_video);
        volumContainer = findViewById(R.id.play_volum_container);
        lightContainer = findViewById(R.id.play_light_container);
        ((TextView) findViewById(R.id.play_title)).setText(device == null ? "" : device.getmName());

        boolean landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        // In landscape the controls are built with argument 1 and talk volume shows in a dialog;
        // in portrait it shows in an embedded fragment.
        playCtrl = landscape ? new XmPlayCtrlFragment(1) : new XmPlayCtrlFragment();
        playCtrl.setChannelId(cameraId);
        playCtrl.setCaptureCallback(this);
        playCtrl.setRecordCallback(this);
        playCtrl.setIntercomListener(this);
        playCtrl.setLightListener(this);
        playCtrl.setPlayStateListener(this);
        if (landscape) {
            talkVolumeDialog = new XmTalkVolumeDialog(this,
                    LayoutInflater.from(this).inflate(R.layout.dialog_talk_volume, null));
            playCtrl.setTalkVolumeListener(talkVolumeDialog);
        } else {
            volumDisplay = new XmVolumDisplayFragment();
            playCtrl.setTalkVolumeListener(volumDisplay);
        }
        androidx.fragment.app.FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
        // After a recreation the restored fragments, which lack their listeners, give way to the new ones.
        for (androidx.fragment.app.Fragment restored : getSupportFragmentManager().getFragments()) {
            tx.remove(restored);
        }
        tx.add(R.id.play_ctrl_container, playCtrl);
        if (volumDisplay != null) {
            tx.add(R.id.play_volum_container, volumDisplay);
        }
        // The timeline needs its camera before its views are made; alarm_type is read from its arguments.
        timeLine = new XmTimeLineFragment();
        Bundle args = new Bundle();
        args.putInt("alarm_type", getIntent().getIntExtra("alarm_type", 0));
        timeLine.setArguments(args);
        timeLine.setCameraId(cameraId);
        timeLine.setPlaybackCallback(this);
        tx.add(R.id.play_timeline_container, timeLine);
        // commitNow attaches the fragments before onCreate returns, so they exist when onStart
        // starts the stream.
        tx.commitNow();
    }

    /**
     * The live stream starts once the play controls have their views.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // Checking isPlaying keeps a return to this screen from restarting a stream that is still
        // running.
        if (!realplayCtrl.isPlaying()) {
            startLive();
        }
    }

    /**
     * Starts the live stream; the play controls then show the live page.
     */
    private void startLive() {
        realplayCtrl.xmStart(this, cameraId, streamStarted);
    }

    @Override
    public void onShow(final String what) {
        // The SDK may call onShow off the UI thread, so the text is set on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                videoView.setText(what);
            }
        });
    }

    private String userDir() {
        return xmSystem.xmGetCurAccount().getmUsername();
    }

    /** Hands a saved file to the album: the media store's "ipc360Pro/<user name>/". */
    private void addToAlbum(String path, String mimeType) {
        MediaStoreHelper.insert(this, new File(path), mimeType, String.format("%s/%s/", "ipc360Pro", userDir()));
    }

    @Override
    public void onCaptureClick() {
        // The file is named after the current time in milliseconds, which gives each capture its
        // own name unless two are taken within the same millisecond.
        String path = StoragePaths.getCaptureDir(userDir()) + File.separator + System.currentTimeMillis() + ".jpg";
        realplayCtrl.xmCapture(path, new OnXmSimpleListener() {
            @Override
            public void onSuc() {
                addToAlbum(path, "image/jpeg");
                Toast.makeText(V2DevicePlayActivity.this, R.string.play_capture_saved, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onErr(XmErrInfo info) {
                showError(info.errId, info.errCode);
            }
        });
    }

    /**
     * Starts or stops recording the live stream into the user's record folder. The play controls
     * refresh the record button right after this call.
     */
    @Override
    public void onRecordClick() {
        // One listener serves both start and stop. After a success, isRecording tells them apart:
        // false means a stop has just finished.
        OnXmSimpleListener l = new OnXmSimpleListener() {
            @Override
            public void onSuc() {
                if (!realplayCtrl.isRecording()) {
                    addToAlbum(recordPath, "video/mp4");
                    Toast.makeText(V2DevicePlayActivity.this, R.string.play_record_saved, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onErr(XmErrInfo info) {
                showError(info.errId, info.errCode);
                // On failure the record button is redrawn as well, after the error is shown.
                playCtrl.updateRecordButton();
            }
        };
        if (realplayCtrl.isRecording()) {
            realplayCtrl.xmStopRecord(l);
        } else {
            // A new path is made on each start; the matching stop adds that file to the album.
            recordPath = StoragePaths.getRecordDir(userDir()) + File.separator + System.currentTimeMillis() + ".mp4";
            realplayCtrl.xmStartRecord(recordPath, l);
        }
    }

    @Override
    public void onTalkStart() {
    }

    @Override
    public void onTalkOpened() {
        // talkVolumeDialog is non-null only in landscape, so the talk UI follows the layout chosen
        // in onCreate.
        if (talkVolumeDialog != null) {
            talkVolumeDialog.show();
        } else {
            volumContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onTalkError(XmErrInfo errInfo) {
        // A null error gives a generic failure toast instead of the SDK codes.
        if (errInfo == null) {
            Toast.makeText(this, R.string.play_talk_failed, Toast.LENGTH_SHORT).show();
        } else {
            showError(errInfo.errId, errInfo.errCode);
        }
    }

    @Override
    public void onTalkStop() {
        if (talkVolumeDialog != null) {
            talkVolumeDialog.dismiss();
        } else {
            volumContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onIpcTalking() {
        Toast.makeText(this, R.string.play_camera_talking, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows or hides the lamp's brightness control.
     */
    @Override
    public void onLightClick() {
        // First click: the light fragment is created and attached at once and its container shown.
        // Later clicks toggle the container, and each time it is shown again the brightness is
        // refreshed.
        if (lightCtrl == null) {
            lightCtrl = new XmLightCtrlFragment();
            lightCtrl.setChannel(cameraId);
            getSupportFragmentManager().beginTransaction().add(R.id.play_light_container, lightCtrl).commitNow();
            lightContainer.setVisibility(View.VISIBLE);
        } else if (lightContainer.getVisibility() == View.VISIBLE) {
            lightContainer.setVisibility(View.GONE);
        } else {
            lightContainer.setVisibility(View.VISIBLE);
            lightCtrl.refreshBrightness();
        }
    }

    @Override
    public void onPlayStateChange(int state) {
        // Only the end of a switch (state 0) redraws the stream button; the start (state 1) is
        // ignored.
        if (state == StreamMenu.STATE_IDLE) {
            playCtrl.updateStreamButton();
        }
    }

    @Override
    protected void onDestroy() {
        // Live view is stopped here before the base class tears the activity down.
        realplayCtrl.xmStop();
        if (talkVolumeDialog != null) {
            talkVolumeDialog.dismiss();
        }
        super.onDestroy();
    }

    // ---- timeline playback (PlaybackCallback; may be called off the UI thread)

    private final OnXmSimpleListener streamStarted = new OnXmSimpleListener() {
        @Override
        public void onSuc() {
            // A stream that starts after the screen began finishing does not set up the controls.
            if (!isFinishing()) {
                playCtrl.initViews();
            }
        }

        @Override
        public void onErr(XmErrInfo info) {
            showError(info.errId, info.errCode);
        }
    };

    @Override
    public void seekFile(XmRemoteFile file, int percent) {
        // A seek is handled as a fresh playFile from the new percent.
        playFile(file, percent);
    }

    /** Live view stops while a TF-card recording plays. */
    @Override
    public void playFile(XmRemoteFile file, int percent) {
        realplayCtrl.xmStop();
        // streamStarted sets up the play controls again once the file plays.
        xmSystem.xmGetPlaybackController().xmPlayFile(this, cameraId, file, percent, streamStarted);
    }

    @Override
    public void playFileList(List<XmRemoteFile> files) {
        // Both live view and any TF-card playback stop before the timeline plays the cloud files.
        realplayCtrl.xmStop();
        xmSystem.xmGetPlaybackController().xmStop();
        timeLine.startCloudFilePlay(files, this, cameraId, streamStarted);
    }

    @Override
    public void release() {
        xmSystem.xmGetPlaybackController().xmStop();
    }

    @Override
    public void pause() {
        xmSystem.xmGetPlaybackController().xmStop();
    }

    /** Back to live view. */
    @Override
    public void stopPlayback() {
        xmSystem.xmGetPlaybackController().xmStop();
        // Both TF-card and cloud playback stop before live view returns.
        timeLine.stopCloudFilePlayback();
        // The live start is posted to the UI thread since this callback may come from another
        // thread; isPlaying keeps a running stream from starting twice.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!realplayCtrl.isPlaying()) {
                    startLive();
                }
            }
        });
    }
}

/*
 * Hosts the play-control buttons (intercom, light, stream quality, capture, sound, record,
 * union360) on a ViewPager and bridges them to the SDK realplay, playback, file-play and talk
 * controllers. onViewCreated fetches the controllers for channelId before initViews, which reads
 * them to choose the page layout and set the initial button icons. Intercom is hold-to-talk: touch
 * events and SDK talk callbacks all go through ControlHandler message codes, which notify the
 * IntercomListener and update the tip text. The soundOpen flag, set only by updateSoundButton,
 * records whether stream audio should come back after a talk ends.
 */
package com.pelrelio.activity.play;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.base.BaseFragment;
import com.pelrelio.myutil.AppContextHolder;
import com.pelrelio.widget.ImageButton.XmImageButton;
import com.pelrelio.widget.dialog.ConfirmListener;
import com.pelrelio.widget.dialog.PwInfoDialog;
import com.xmcamera.core.model.XmDevice;
import com.xmcamera.core.model.XmErrInfo;
import com.xmcamera.core.model.XmStreamMode;
import com.xmcamera.core.sys.XmSdkManager;
import com.xmcamera.core.sysInterface.IXmFilePlayCtrl;
import com.xmcamera.core.sysInterface.IXmPlaybackCameraCtrl;
import com.xmcamera.core.sysInterface.IXmRealplayCameraCtrl;
import com.xmcamera.core.sysInterface.IXmTalkManager;
import com.xmcamera.core.sysInterface.OnStreamModeChangeListener;
import com.xmcamera.core.sysInterface.OnXmBeginTalkListener;
import com.xmcamera.core.sysInterface.OnXmEndTalkListener;
import com.xmcamera.core.sysInterface.OnXmTalkVolumListener;

import permission.PermissionHelper;
import ba.DensityUtils;
import utils.IntentResolver;
import handlers.WeakFragmentHandler;
import logging.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 播放控制容器
 */
public class XmPlayCtrlFragment extends BaseFragment
        implements View.OnClickListener, OnStreamModeChangeListener {

    //控制类
    private IXmRealplayCameraCtrl realplayCtrl;
    /**
     * Fetched in onViewCreated. Most methods below call these without null checks, so they must
     * run after the view is created.
     */
    private IXmPlaybackCameraCtrl playbackCtrl;
    private IXmFilePlayCtrl filePlayCtrl;
    private IXmTalkManager talkManager;
    //业务处理类
    public StreamMenu streamMenu;
    /**
     * Created on first use by showPermissionTip and reused, so the settings button is wired only
     * once.
     */
    private PwInfoDialog pwDialog;
    private CaptureCallback captureCallback;
    private RecordCallback recordCallback;
    private Union360Callback union360Callback;
    private IntercomListener intercomListener;
    private OnXmTalkVolumListener talkVolumeListener;
    private LightListener lightListener;
    private PlayStateListener playStateListener;
    /**
     * Message codes: 0 talk starting, 1 talk opened, 2 talk error, 3 talk stopped, 4 reapply
     * stream audio from soundOpen, 5 delayed talk start, 6 camera already talking.
     */
    private Handler handler = new ControlHandler(this);
    //其他基础参数
    private XmDevice device;
    private View rootView;
    // 1 selects the *_lp layouts
    private int layoutType;
    private List<View> pageViews = new ArrayList<>();
    private List<ImageView> indicatorDots = new ArrayList<>();

    /**
     * Views
     */
    private ViewPager playCtrlPager;
    private LinearLayout pageIndicator;
    private TextView intercomStateTip;
    private XmImageButton streamButton, intercomButton, lightButton, soundButton, recordButton, union360Button;
    private ImageButton captureButton;
    /**
     * 状态
     */
    private int channelId;
    private boolean soundOpen = false;
    /**
     * True only while the intercom button is held. Message 5 checks it so a talk starts only if
     * the finger is still down.
     */
    private boolean talkPressed = false;

    /**
     * Hold-to-talk. A press schedules message 5 after 300 ms, and a release clears it, so a tap
     * under 300 ms never opens a talk. For example, down at 0 ms and up at 200 ms removes the
     * pending message before it fires.
     */
    private class TalkTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            if (action == MotionEvent.ACTION_DOWN) {
                v.setPressed(true);
                talkPressed = true;
                // With no mic permission nothing is scheduled. This press is lost, and the user
                // must press again after granting permission.
                if (checkMicPermission())
                    handler.sendEmptyMessageDelayed(5, 300);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                v.setPressed(false);
                talkPressed = false;
                handler.removeMessages(5);
                // Stops only a talk that is open or still opening, so a release after a short tap
                // or a denied permission sends no end-talk call.
                if (talkManager.getCurState() == IXmTalkManager.TalkState.Opened
                        || talkManager.getCurState() == IXmTalkManager.TalkState.Opening) {
                    stopTalk();
                }
            }
            // Consumes every event, so the button never also fires a click.
            return true;
        }
    }

    /**
     * Message 0 is sent first, so the listener hears of the start before any SDK result. Each
     * result callback only posts a handler message and does no work itself.
     */
    private void startTalk() {
        handler.sendEmptyMessage(0);
        talkManager.xmBeginTalk(new OnXmBeginTalkListener() {
            @Override
            public void onAlreadyTalking() {
            }

            @Override
            public void onIPCIsTalking() {
                Message message = handler.obtainMessage(6);
                handler.sendMessage(message);
            }

            @Override
            public void onNoRecordPermission() {
                handler.sendEmptyMessage(2);
            }

            @Override
            public void onOpenTalkErr(XmErrInfo errInfo) {
                Message message = handler.obtainMessage(2);
                message.obj = errInfo;
                handler.sendMessage(message);
            }

            @Override
            public void onSuc() {
                // Drops any pending stream-audio restore from an earlier stopTalk, so audio is not
                // reopened while this talk is live.
                handler.removeMessages(4);
                if (
                        (realplayCtrl.isPlaying() && realplayCtrl.isPlayAudioOpen()) ||
                                (playbackCtrl.isPlaying() && playbackCtrl.isPlayAudioOpen())) {
                    // Mutes both stream controllers while talking. soundOpen is left untouched, so
                    // stopTalk can later restore the audio from it.
                    realplayCtrl.closePlayAudio();
                    playbackCtrl.closePlayAudio();
                }
                handler.sendEmptyMessage(1);
            }
        }, new OnXmTalkVolumListener() {
            @Override
            public void onVolumeChange(int decibels) {
                if (talkVolumeListener != null) {
                    talkVolumeListener.onVolumeChange(decibels);
                }
            }
        });
    }

    /**
     * 检测麦克风权限
     *
     * @return 是否有权限
     */
    private boolean checkMicPermission() {
        // Without the permission, the user gets either a settings-guide dialog or a runtime
        // request with request code 100. Both paths return false, so the caller does nothing this
        // time.
        BaseActivity context = activity;
        if (PermissionHelper.hasPermission(context, PermissionHelper.PermissionType.Micro)) {
            return true;
        } else {
            if (IntentResolver.canOpenSettings()) {
                showPermissionTip(R.string.permission_microphone);
            } else {
                BaseActivity activity = (BaseActivity) context;
                activity.requestPermission(context, PermissionHelper.PermissionType.Micro, 100, true);
            }
            return false;
        }
    }

    /**
     * 检测存储权限
     *
     * @return 是否有权限
     */
    private boolean checkStoragePermission() {
        // Uses the same flow as checkMicPermission, for storage. Capture and record both gate on
        // it.
        BaseActivity context = activity;
        if (PermissionHelper.hasPermission(context, PermissionHelper.PermissionType.Storage)) {
            return true;
        } else {
            if (IntentResolver.canOpenSettings()) {
                showPermissionTip(R.string.permission_storage);
            } else {
                BaseActivity activity = (BaseActivity) context;
                activity.requestPermission(context, PermissionHelper.PermissionType.Storage, 100, true);
            }
            return false;
        }
    }

    /**
     * Each outcome sends message 3, so the UI returns to the press-to-talk state. After a
     * successful or failed close, stream audio is reapplied 1.5 s later if it was on before the
     * talk. The already-closed and still-closing cases do not schedule that.
     */
    private void stopTalk() {
        talkManager.xmEndTalk(new OnXmEndTalkListener() {
            @Override
            public void onAlreadyClosed() {
                handler.sendEmptyMessage(3);
            }

            @Override
            public void onCloseTalkErr(XmErrInfo errInfo) {
                handler.sendEmptyMessage(3);
                if (soundOpen) {
                    handler.sendEmptyMessageDelayed(4, 1500);

                }
            }

            @Override
            public void onSuc() {
                handler.sendEmptyMessage(3);
                if (soundOpen) {
                    handler.sendEmptyMessageDelayed(4, 1500);
                }
            }

            @Override
            public void onTalkClosing() {
                handler.sendEmptyMessage(3);
            }
        });
    }

    private static class ControlHandler extends WeakFragmentHandler<XmPlayCtrlFragment> {

        ControlHandler(XmPlayCtrlFragment root) {
            super(root);
        }

        @Override
        public void handleMessage(XmPlayCtrlFragment target, Message msg) {
            // The listener callbacks and intercomStateTip changes happen here in the handler, not
            // inside the SDK callbacks. Cases 1 and 3 change the tip only when an IntercomListener
            // is set.
            switch (msg.what) {
                case 0:
                    if (target.intercomListener != null) {
                        target.intercomListener.onTalkStart();
                    }
                    break;
                case 1:
                    if (target.intercomListener != null) {
                        target.intercomListener.onTalkOpened();
                        target.intercomStateTip.setText(
                                AppContextHolder.getInstance()
                                        .getContext().getResources().getText(R.string.release_intercom));
                    }
                    break;
                case 2:
                    if (target.intercomListener != null) target.intercomListener.onTalkError((XmErrInfo) msg.obj);
                    break;
                case 3:
                    if (target.intercomListener != null) {
                        target.intercomListener.onTalkStop();
                        target.intercomStateTip.setText(
                                AppContextHolder.getInstance()
                                        .getContext().getResources().getText(R.string.press_intercom));
                    }
                    break;
                case 4:
                    // Applies the saved sound state to both stream controllers. Audio closed
                    // during the talk is reopened only when soundOpen is still true.
                    if (target.soundOpen) {
                        target.realplayCtrl.openPlayAudio();
                        target.playbackCtrl.openPlayAudio();
                    } else {
                        target.realplayCtrl.closePlayAudio();
                        target.playbackCtrl.closePlayAudio();
                    }
                    break;
                case 5:
                    // If the button was released before the 300 ms delay, talkPressed is already
                    // false and no talk begins.
                    if (target.talkPressed) target.startTalk();
                    break;
                case 6:
                    if (target.intercomListener != null)
                        target.intercomListener.onIpcTalking();
                    break;
            }
        }
    }

    private class XmOnPageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int i, float v, int i1) {

        }

        @Override
        public void onPageSelected(int i) {
            selectIndicator(i);
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    }

    /**
     * Searches the pages in order and returns the first match, or null. Buttons missing from the
     * chosen layout stay null, and initViews skips them.
     */
    private View findPageView(@IdRes int id) {
        for (int i = 0; i < pageViews.size(); i++) {
            View v = pageViews.get(i).findViewById(id);
            if (v != null) return v;
        }
        return null;
    }

    /**
     * Rebuilds the dots from scratch. Dots are added only when there is more than one page, so a
     * single page shows no indicator.
     */
    private void buildIndicator(int pageCount) {
        indicatorDots.clear();
        pageIndicator.removeAllViews();
        ViewGroup.LayoutParams pp;
        ImageView iv;
        for (int i = 0; i < pageCount; i++) {
            iv = new ImageView(activity);
            iv.setImageResource(R.drawable.point_grey);
            pp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            // 1 dp converted to pixels, used as the left and right gap around each dot.
            int m = DensityUtils.dp2px(activity, 1f);
            ((LinearLayout.LayoutParams) pp).setMargins(m, 0, m, 0);
            if (pageCount > 1) {
                pageIndicator.addView(iv, pp);
                indicatorDots.add(iv);
            }
        }
    }

    /**
     * Chooses the live or playback control layout from whether realplay is playing when this runs.
     * A layoutType of 1 picks the _lp variant. As written, this always yields exactly one page.
     */
    private void buildPageViews() {
        List<View> tmpViews = new ArrayList<>();
        if (realplayCtrl.isPlaying()) {
            if (layoutType == 1) {
                tmpViews.add(LayoutInflater.from(activity).inflate(R.layout.fragment_playctrl_lp, null, false));
            } else {
                tmpViews.add(LayoutInflater.from(activity).inflate(R.layout.fragment_playctrl, null, false));
            }
        } else {
            if (layoutType == 1) {
                tmpViews.add(LayoutInflater.from(activity).inflate(R.layout.fragment_playctrl_playback_lp, null, false));
            } else {
                tmpViews.add(LayoutInflater.from(activity).inflate(R.layout.fragment_playctrl_playback, null, false));
            }
        }
        // The new list is built first and then swapped in under the list's lock, so a reader
        // holding the lock sees either the old pages or the new ones.
        synchronized (pageViews) {
            pageViews.clear();
            pageViews.addAll(tmpViews);
        }
    }

    private class XmPlayctrlPageAdapter extends PagerAdapter {

        /**
         * A copy of the pages given at construction, so later changes to pageViews do not alter
         * this adapter's count.
         */
        private List<View> views = new ArrayList<>();

        XmPlayctrlPageAdapter(List<View> views) {
            this.views.addAll(views);
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
            return (view == o);
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // An out-of-range position is caught and printed instead of thrown.
            try {
                View view = views.get(position);
                container.removeView(view);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            View view = null;
            try {
                view = views.get(position);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A position with no view adds nothing and returns null.
            if (view != null)
                container.addView(view);
            return view;
        }
    }

    private void bindViews(View root) {
        playCtrlPager = root.findViewById(R.id.playctrls_containner);
        pageIndicator = root.findViewById(R.id.ll_pager_cur_imgs);
    }

    /**
     * The dot at index turns orange and all others grey. An index with no dot leaves every dot
     * grey.
     */
    private void selectIndicator(int index) {
        for (int i = 0; i < indicatorDots.size(); i++) {
            if (i != index) {
                indicatorDots.get(i).setImageResource(R.drawable.point_grey);
            } else {
                indicatorDots.get(i).setImageResource(R.drawable.point_orange);
            }
        }
    }

    /**
     * Maps each known stream mode to its icon with the play-icon tint. Both fluency modes share
     * the SD icon. Any other mode leaves the current icon as it is.
     */
    private void updateStreamIcon(XmStreamMode mode) {
        if (mode == XmStreamMode.ModeAdapter) {
            streamButton.setColorFilter(ContextCompat.getColor(AppContextHolder.getInstance().getContext(), R.color.color_primary_play_icon));
            streamButton.setImageResource(R.drawable.fluency_a);
        } else if (mode == XmStreamMode.ModeHd) {
            streamButton.setColorFilter(ContextCompat.getColor(AppContextHolder.getInstance().getContext(), R.color.color_primary_play_icon));
            streamButton.setImageResource(R.drawable.fluency_hd);
        } else if (mode == XmStreamMode.ModeFluency || mode == XmStreamMode.ModeFluency_DR) {
            streamButton.setColorFilter(ContextCompat.getColor(AppContextHolder.getInstance().getContext(), R.color.color_primary_play_icon));
            streamButton.setImageResource(R.drawable.fluency_sd);
        } else if (mode == XmStreamMode.ModeFhd) {
            streamButton.setColorFilter(ContextCompat.getColor(AppContextHolder.getInstance().getContext(), R.color.color_primary_play_icon));
            streamButton.setImageResource(R.drawable.fluency_fhd);
        } else if (mode == XmStreamMode.Mode2K) {
            streamButton.setColorFilter(ContextCompat.getColor(AppContextHolder.getInstance().getContext(), R.color.color_primary_play_icon));
            streamButton.setImageResource(R.drawable.fluency_2k);
        } else if (mode == XmStreamMode.Mode3MP) {
            streamButton.setColorFilter(ContextCompat.getColor(AppContextHolder.getInstance().getContext(), R.color.color_primary_play_icon));
            streamButton.setImageResource(R.drawable.fluency_3mp);
        } else if (mode == XmStreamMode.ModelUltraHD_DR) {
            streamButton.setColorFilter(ContextCompat.getColor(AppContextHolder.getInstance().getContext(), R.color.color_primary_play_icon));
            streamButton.setImageResource(R.drawable.fluency_uhd);
        }
    }

    /**
     * 显示权限说明
     *
     * @param resId 文字
     */
    private void showPermissionTip(@StringRes int resId) {
        // The dialog has no cancel button and ignores outside touches, so the user can leave it
        // only through its settings button or the back key.
        if (pwDialog == null) {
            pwDialog = new PwInfoDialog(activity);
            pwDialog.setOkText(R.string.go_to_settings, new ConfirmListener() {
                @Override
                public void onConfirm() {
                    IntentResolver.openSettings(activity);
                }
            });
            pwDialog.hideCancelButton();
            pwDialog.setCanceledOnTouchOutside(false);
        }
        // The text is set on every call, so one dialog serves both the microphone and storage
        // messages.
        pwDialog.setContent(resId);
        pwDialog.show();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public XmPlayCtrlFragment() {
        this.layoutType = 2;
    }

    public XmPlayCtrlFragment(int layoutType) {
        this.layoutType = layoutType;
    }

    /**
     * 获取StreamMenu状态
     *
     * @return 状态
     */
    public int getStreamMenuState() {
        // Returns -1 before initViews has created the menu.
        if (streamMenu != null)
            return streamMenu.getState();
        return -1;
    }

    /**
     * 初始化所有Views
     */
    public void initViews() {
        // Must run after the controllers are fetched. Each call rebuilds the pages, rebinds every
        // button, sets up a new adapter and creates a new StreamMenu.
        Logger.info("RecordFormat", "-----initViewinitView----  "+ realplayCtrl.isRecording()+" "+playbackCtrl.isRecording());

        buildPageViews();
        buildIndicator(pageViews.size());
        selectIndicator(0);
        // Null when the chosen layout has no tip view. Handler cases 1 and 3 then fail if an
        // IntercomListener is set.
        intercomStateTip = (TextView) findPageView(R.id.intercom_state_tip);

        playCtrlPager.setAdapter(new XmPlayctrlPageAdapter(pageViews));
        playCtrlPager.setOnPageChangeListener(new XmOnPageListener());

        intercomButton = (XmImageButton) findPageView(R.id.btn_intercom);
        captureButton = (XmImageButton) findPageView(R.id.btn_capture);
        soundButton = (XmImageButton) findPageView(R.id.btn_sound);
        lightButton = (XmImageButton) findPageView(R.id.btn_light);
        streamButton = (XmImageButton) findPageView(R.id.btn_stream);
        recordButton = (XmImageButton) findPageView(R.id.btn_record);
        union360Button = (XmImageButton) findPageView(R.id.btn_union360);

        if (intercomButton != null) {
            intercomButton.setColorFilter(ContextCompat.getColor(AppContextHolder.getInstance().getContext(), R.color.color_primary_play_icon));
            intercomButton.setOnTouchListener(new TalkTouchListener());
        }
        if (lightButton != null) {
            lightButton.setColorFilter(ContextCompat.getColor(AppContextHolder.getInstance().getContext(), R.color.color_primary_play_icon));
            lightButton.setOnClickListener(this);
        }
        if (streamButton != null) {
            streamButton.setOnClickListener(this);
            // Reads the current realplay stream mode to set the initial icon.
            updateStreamButton();
        }
        if (captureButton != null) {
            captureButton.setColorFilter(ContextCompat.getColor(AppContextHolder.getInstance().getContext(), R.color.color_primary_play_icon));
            captureButton.setOnClickListener(this);
        }
        if (soundButton != null) {
            soundButton.setOnClickListener(this);
            // Also sets soundOpen from the controllers' current audio state.
            updateSoundButton();
        }
        if (recordButton != null) {
            recordButton.setColorFilter(ContextCompat.getColor(AppContextHolder.getInstance().getContext(), R.color.color_primary_play_icon));
            recordButton.setOnClickListener(this);
            updateRecordButton();
        }
        if (union360Button != null) {
            union360Button.setOnClickListener(this);
        }

        // A new menu for the current account and channel. It picks up any play-state listener set
        // before initViews.
        streamMenu = new StreamMenu((BaseActivity) getActivity(),
                xmSystem.xmGetCurAccount().getmUserId(), channelId, xmSystem);
        if (playStateListener != null) streamMenu.setPlayStateListener(playStateListener);
    }

    /**
     * Needs to be called before the view is created: onViewCreated uses channelId for the
     * file-play camera, the talk manager and the device lookup.
     */
    public void setChannelId(int cid) {
        channelId = cid;
    }

    public void setLightListener(LightListener listener) {
        this.lightListener = listener;
    }

    /**
     * Forwards to the current menu if one exists and keeps the listener, so a menu built later
     * also gets it.
     */
    public void setPlayStateListener(PlayStateListener listener) {
        if (streamMenu != null) streamMenu.setPlayStateListener(listener);
        this.playStateListener = listener;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_light) {
            if (lightListener != null) {
                lightListener.onLightClick();
            }
        } else if (id == R.id.btn_stream) {
            // The quality menu opens only during live play. It is placed at the button's
            // horizontal centre in the _lp layout, or at the root view's centre otherwise.
            if (realplayCtrl.isPlaying()) {
                if (layoutType == 1) {
                    streamMenu.showAt(streamButton, streamButton.getWidth() / 2, 0);
                } else {
                    streamMenu.showAt(rootView, rootView.getWidth() / 2, 0);
                }
            }
        } else if (id == R.id.btn_capture) {
            if (checkStoragePermission()) {
                if (captureCallback != null)
                    captureCallback.onCaptureClick();
            }
        } else if (id == R.id.btn_sound) {
            // Treats the sound as on if any active source has its audio open, then closes or opens
            // all three controllers together. For example, live play with audio open closes
            // realplay, playback and file audio alike.
            if ((realplayCtrl.isPlaying() && realplayCtrl.isPlayAudioOpen())
                    || (playbackCtrl.isPlaying() && playbackCtrl.isPlayAudioOpen())
                    || (filePlayCtrl.isCloudFileplaying() && filePlayCtrl.isPlayAudioOpen())) {
                realplayCtrl.closePlayAudio();
                playbackCtrl.closePlayAudio();
                filePlayCtrl.closePlayAudio();
            } else {
                realplayCtrl.openPlayAudio();
                playbackCtrl.openPlayAudio();
                filePlayCtrl.openPlayAudio();
            }
            // Refreshes the icon and soundOpen from the controllers' new state.
            updateSoundButton();
        } else if (id == R.id.rev_record || id == R.id.btn_record) {
            // Starting or stopping a recording is left to the callback. The button is refreshed
            // right after, from the controllers' recording state.
            if (checkStoragePermission() && recordCallback != null) {
                Logger.trace("AAAAA", "case R.id.btn_record");
                recordCallback.onRecordClick();
                updateRecordButton();
            }
        } else if (id == R.id.btn_union360) {
            if (union360Callback != null) union360Callback.onUnion360Click();
        }
    }

    public void setUnion360Callback(Union360Callback callback) {
        this.union360Callback = callback;
    }

    public void setCaptureCallback(CaptureCallback cb) {
        captureCallback = cb;
    }

    public void setRecordCallback(RecordCallback cb) {
        recordCallback = cb;
    }

    public void setIntercomListener(IntercomListener listener) {
        this.intercomListener = listener;
    }

    public void setTalkVolumeListener(OnXmTalkVolumListener listener) {
        this.talkVolumeListener = listener;
    }

    public void updateRecordButton() {
        Logger.debug("RecordFormat", "-----updateRecordBtnSrc----" +
                "real:" + realplayCtrl.isRecording() +
                ",playback:" + playbackCtrl.isRecording() +
                ",file:" + filePlayCtrl.isRecording());
        // Any one of the three controllers recording shows the untinted recording icon. Otherwise
        // the tinted idle icon is shown.
        if (realplayCtrl.isRecording() || playbackCtrl.isRecording() || filePlayCtrl.isRecording()) {
            recordButton.clearColorFilter();
            recordButton.setImageResource(R.drawable.recording);
            recordButton.invalidate();
        } else {
            Logger.debug("RecordFormat", "-----R.drawable.record----  ");
            recordButton.setColorFilter(ContextCompat.getColor(AppContextHolder.getInstance().getContext(), R.color.color_primary_play_icon));
            recordButton.setImageResource(R.drawable.record);
            recordButton.invalidate();
        }
    }

    /**
     * Refreshing this icon is the only way soundOpen changes. Sound is on only if one of the three
     * sources is playing with audio open.
     */
    public void updateSoundButton() {
        Logger.verbose("-----updateSoundBtnSrc---" +
                "isPlayAudioOpen: " + realplayCtrl.isPlayAudioOpen());
        if ((realplayCtrl.isPlaying() && realplayCtrl.isPlayAudioOpen()) ||
                (playbackCtrl.isPlaying() && playbackCtrl.isPlayAudioOpen()) ||
                (filePlayCtrl.isCloudFileplaying() && filePlayCtrl.isPlayAudioOpen())) {
            soundButton.setColorFilter(ContextCompat.getColor(AppContextHolder.getInstance().getContext(), R.color.color_primary_play_icon));
            soundOpen = true;
            soundButton.setImageResource(R.drawable.soundopen);
        } else {
            soundButton.setColorFilter(ContextCompat.getColor(AppContextHolder.getInstance().getContext(), R.color.color_primary_play_icon));
            soundOpen = false;
            soundButton.setImageResource(R.drawable.soundclose);
        }
    }

    public void updateStreamButton() {
        updateStreamIcon(realplayCtrl.getStreamMode());
    }

    @Override
    public void onStreamModeChange(final XmStreamMode mode) {
        // The icon change is posted to the handler rather than applied inside the SDK listener
        // callback.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // streamButton is null when the chosen layout has no stream button.
                if (streamButton != null) {
                    updateStreamIcon(mode);
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A layoutType of 1 picks the _lp container. All other values use the plain one.
        if (layoutType == 1) {
            return inflater.inflate(R.layout.fragment_playctrl_container_lp, container, false);
        } else {
            return inflater.inflate(R.layout.fragment_playctrl_container, container, false);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        rootView = view;
        //基础组件
        realplayCtrl = XmSdkManager.getInstance().xmGetRealplayController();
        playbackCtrl = XmSdkManager.getInstance().xmGetPlaybackController();
        filePlayCtrl = XmSdkManager.getInstance().xmGetFilePlayController();
        // Uses channelId, so setChannelId must come before this.
        filePlayCtrl.setCurCameraId(channelId);
        talkManager = XmSdkManager.getInstance().xmGetTalkManager(channelId);
        //获取设备
        device = XmSdkManager.getInstance().xmFindDevice(channelId);
        // The listener is registered only after initViews, so stream-mode events never arrive
        // before the stream button has been bound.
        initViews();

        realplayCtrl.registerOnStreamModeChangeListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity.register(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onViewCreated. The null check covers a view destroyed
        // before the controllers were fetched.
        if (realplayCtrl != null) {
            realplayCtrl.unregisterOnStreamModeChangeListener(this);
        }
    }

    @Override
    public void onDestroy() {
        // Pairs with the register call in onCreate.
        activity.unregister(this);
        super.onDestroy();
    }
}

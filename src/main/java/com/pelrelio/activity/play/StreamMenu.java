/*
 * Shows a popup of the three stream qualities and switches the live stream of the shared SDK to
 * the one picked. showAt builds a fresh popup on each call, with one item per mode. A click on an
 * item closes the popup and passes that item's mode to select. select runs at most one switch at a
 * time and tells the listener when the switch starts and when it ends.
 */
package com.pelrelio.activity.play;

import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;
import com.xmcamera.core.model.XmErrInfo;
import com.xmcamera.core.model.XmStreamMode;
import com.xmcamera.core.sysInterface.IXmSystem;
import com.xmcamera.core.sysInterface.OnXmSimpleListener;

/**
 * The stream-quality menu of the live view: HD, SD or automatic. Choosing one switches the live
 * stream; the state is 1 while the switch runs, else 0.
 */
public class StreamMenu {
    public static final int STATE_IDLE = 0;
    public static final int STATE_SWITCHING = 1;

    private final BaseActivity activity;
    private final int userId;
    private final int cameraId;
    private final IXmSystem xmSystem;
    private PlayStateListener playStateListener;
    private PopupWindow popup;
    private int state = STATE_IDLE;

    public StreamMenu(BaseActivity activity, int userId, int cameraId, IXmSystem xmSystem) {
        this.activity = activity;
        this.userId = userId;
        this.cameraId = cameraId;
        this.xmSystem = xmSystem;
    }

    public int getState() {
        return state;
    }

    public void setPlayStateListener(PlayStateListener listener) {
        this.playStateListener = listener;
    }

    public void showAt(View anchor, int x, int y) {
        LinearLayout list = new LinearLayout(activity);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(0xFFFFFFFF);
        addItem(list, R.string.play_stream_hd, XmStreamMode.ModeHd);
        addItem(list, R.string.play_stream_sd, XmStreamMode.ModeFluency);
        addItem(list, R.string.play_stream_auto, XmStreamMode.ModeAdapter);
        // The popup is focusable (last argument true), so a touch outside it closes it without a
        // choice.
        popup = new PopupWindow(list, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        popup.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
    }

    private void addItem(LinearLayout list, int textId, final XmStreamMode mode) {
        TextView item = new TextView(activity);
        item.setText(textId);
        item.setPadding(32, 24, 32, 24);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is dismissed before the switch starts, so it is gone even when select
                // returns at once.
                popup.dismiss();
                select(mode);
            }
        });
        list.addView(item);
    }

    private void select(XmStreamMode mode) {
        // A second pick while a switch runs is dropped, and so is a pick of the mode already
        // streaming; neither changes the state or reaches the listener.
        if (state == STATE_SWITCHING || mode == xmSystem.xmGetRealplayController().getStreamMode()) {
            return;
        }
        setState(STATE_SWITCHING);
        // The state goes back to idle on both success and error, so a failed switch never leaves
        // the menu blocked.
        xmSystem.xmGetRealplayController().xmSwitchStream(mode, new OnXmSimpleListener() {
            @Override
            public void onSuc() {
                setState(STATE_IDLE);
            }

            @Override
            public void onErr(XmErrInfo info) {
                setState(STATE_IDLE);
                activity.showError(info.errId, info.errCode);
            }
        });
    }

    /**
     * Every change is stored first and then passed to the listener, so getState already gives the
     * new value inside the listener's callback.
     */
    private void setState(int s) {
        state = s;
        if (playStateListener != null) {
            playStateListener.onPlayStateChange(s);
        }
    }
}

/*
 * Shows a small talk-volume dialog that doubles as an OnXmTalkVolumListener. Each decibel update
 * is stored on the talk view, then message 111 makes VolumeHandler redraw that view. The window
 * does not dim what is behind it and does not take focus.
 */
package com.pelrelio.activity.play;

import android.app.Dialog;
import android.content.Context;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.pelrelio.R;
import com.xmcamera.core.sysInterface.OnXmTalkVolumListener;
import com.xmcamera.core.view.widget.talkview.XmPwTalkView;
import handlers.WeakFragmentHandler;

public class XmTalkVolumeDialog extends Dialog implements OnXmTalkVolumListener {
    private View contentView;
    private VolumeHandler volumeHandler;
    private XmPwTalkView talkView;

    public XmTalkVolumeDialog(@NonNull Context context,View contentView) {
        // Delegates to the private constructor with the Dialogstyle theme, then installs the given
        // content view.
        this(context, R.style.Dialogstyle);
        this.contentView=contentView;
        setContentView(this.contentView);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // A non-focusable window leaves key focus with the window underneath.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        setCanceledOnTouchOutside(true);
        talkView = (XmPwTalkView) this.contentView.findViewById(R.id.talk_volume);
        volumeHandler = new VolumeHandler(this);

    }

    @Override
    public void onVolumeChange(int decibels) {
        // Only stores the level here. The redraw is done by VolumeHandler on message 111.
        talkView.setmVolumeDB(decibels);
        volumeHandler.sendEmptyMessage(111);
    }

    class  VolumeHandler  extends WeakFragmentHandler<XmTalkVolumeDialog> {
        public VolumeHandler(XmTalkVolumeDialog root){
            super(root);
        }
        @Override
        public void handleMessage(XmTalkVolumeDialog target, Message msg) {
            super.handleMessage(target, msg);
            if ( msg.what == 111) {
                target.talkView.invalidate();
            }
        }
    }

    private XmTalkVolumeDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }
}

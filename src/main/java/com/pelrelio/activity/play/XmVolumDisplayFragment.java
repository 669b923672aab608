/*
 * Shows the talk volume as a wave. The view is inflated from fragment_volumdisplay, its wave
 * colour is set once the view exists, and every volume change from the SDK talk listener is
 * forwarded to TalkWaveView.updateVolume.
 */
package com.pelrelio.activity.play;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.pelrelio.R;
import com.pelrelio.base.BaseFragment;
import com.pelrelio.myutil.AppContextHolder;
import com.xmcamera.core.sysInterface.OnXmTalkVolumListener;

import widget.TalkWaveView;

public class XmVolumDisplayFragment extends BaseFragment implements OnXmTalkVolumListener {
    private TalkWaveView talkView;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_volumdisplay, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initTalkView(view);
        talkView.setWaveColor(ContextCompat.getColor(AppContextHolder.getInstance().getContext(), R.color.color_primary_play_icon));
    }

    private void initTalkView(View view) {
        talkView = view.findViewById(R.id.play_talkview);
    }

    /**
     * talkView is set only in onViewCreated, so volume updates must not arrive before the view
     * exists.
     */
    @Override
    public void onVolumeChange(int volum) {
        talkView.updateVolume(volum);
    }
}

/*
 * Shows a lamp view whose click asks the host activity to toggle the lamp. The view holder is
 * built in onViewCreated right after inflation, and bindSwitchClick needs its lampView to be bound
 * already.
 */
package com.pelrelio.activity.iot;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.pelrelio.R;
import com.pelrelio.base.BaseFragment;

public class IotLampSwitchFragment extends BaseFragment {
    SwitchViews views;
    IotLampHost host;

    public static IotLampSwitchFragment newInstance() {
        IotLampSwitchFragment fragment = new IotLampSwitchFragment();
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A failed cast to IotLampHost is swallowed, which leaves host null.
        try {
            host = (IotLampHost) activity;
        } catch (Exception e) {
        }
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.iot_lamp_switch, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        views = new SwitchViews();
        views.bindViews(view);
        bindSwitchClick();
    }

    /**
     * Each click goes straight to host.switchLamp, and the fragment keeps no on/off state of its
     * own.
     */
    public void bindSwitchClick() {
        views.lampView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                host.switchLamp();
            }
        });
    }

    private static class SwitchViews {
        static final int[] haloColors = {Color.WHITE, Color.argb(0, 255, 255, 255)};
        private ImageView lampView, haloView;
        private TextView switchText;
        int level = 0;

        public void bindViews(View v) {
            lampView = v.findViewById(R.id.vLamp);
            haloView = v.findViewById(R.id.vHalo);
            switchText = v.findViewById(R.id.tvSwitch);
        }
    }
}

/*
 * Shows the page used when there are no base stations: one underlined add link. A click on it is
 * passed to the host activity as onAddBaseStation, through the StationListener captured in
 * onAttach. The view holder is built in onViewCreated, after inflation, so the click wiring finds
 * the inflated link.
 */
package com.pelrelio.activity.addDevice.station_bind;

import android.app.Activity;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.pelrelio.R;
import com.pelrelio.base.BaseFragment;

import t8.ClickListener;

public class FragmentBaseStationEmpty extends BaseFragment {

    ViewHolderEmpty views;

    /**
     * Cast from the host activity in onAttach; left unset when that cast throws, because the
     * exception is swallowed.
     */
    StationListener listener;

    private void bindClicks() {
        views.addButton.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                listener.onAddBaseStation();
            }
        });
    }

    public static FragmentBaseStationEmpty newInstance() {
        FragmentBaseStationEmpty instance = new FragmentBaseStationEmpty();
        return instance;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (StationListener) activity;
        } catch (Exception e) {// host activity does not implement StationListener
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(ViewHolderEmpty.layoutId, container, false);
        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Must come before bindClicks, which reads views.addButton.
        views = new ViewHolderEmpty(view);
        bindClicks();
    }

    private static class ViewHolderEmpty {
        public static final int layoutId = R.layout.layout_page_select_base_station_empty;

        private TextView addButton;

        public ViewHolderEmpty(View v) {
            addButton = v.findViewById(R.id.vAdd);
            addButton.getPaint().setAntiAlias(true);
            // ORing in UNDERLINE_TEXT_FLAG keeps the existing paint flags, including the
            // anti-alias flag set on the line above.
            addButton.getPaint().setFlags(addButton.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
        }
    }
}

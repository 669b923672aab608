/*
 * Lets the user edit a four-row HSV palette and sends the whole palette to the host as its
 * auto-change colors after each user pick. onCreate reads the state and init flag from the
 * arguments. onQueueIdle builds PaletteAutoViews, wires its pick callback to onPaletteChanged,
 * loads state.palette and runs the first sync. Because setPalette keeps the array it is given, the
 * views, the state and each send share one palette object, and picks edit it in place. sendPalette
 * calls host.setLampAutoChangeColors on an AsyncTask background thread and reports success only
 * after the host confirms.
 */
package com.pelrelio.activity.iot;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.pelrelio.R;
import com.pelrelio.base.BaseFragment;

import hb.BindLogger;

import java.io.Serializable;

public class IotLampColorAutoChangeFragment extends BaseFragment {
    PaletteAutoViews views;
    PaletteState state;
    IotLampHost host;
    boolean skipNextSync = false;

    /**
     * isInit true makes the first syncPalette send nothing. The state travels as a Serializable
     * argument.
     */
    public static IotLampColorAutoChangeFragment newInstance(PaletteState state, boolean isInit) {
        IotLampColorAutoChangeFragment fragment = new IotLampColorAutoChangeFragment();
        Bundle args = new Bundle();
        args.putSerializable("arg_data", state);
        args.putBoolean("arg_is_init", isInit);
        fragment.setArguments(args);
        return fragment;
    }

    public static class PaletteState implements Serializable {
        public float[][] palette;

        public PaletteState(float[][] palette) {
            this.palette = palette;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.iot_lamp_color_auto_change, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected void onQueueIdle() {
        View v = getView();
        views = new PaletteAutoViews();
        views.bindViews(v);
        // bindViews must come first, because setup and setPalette both use the bound swatch and
        // picker views.
        setupPalette();
        // When state.palette has at least four rows, the views now hold that same array. Otherwise
        // the default palette stays.
        views.setPalette(state.palette);
        syncPalette();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A failed cast is swallowed, which leaves host null.
            host = (IotLampHost) activity;
        } catch (Exception e) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            Bundle args = getArguments();
            state = (PaletteState) args.getSerializable("arg_data");
            skipNextSync = args.getBoolean("arg_is_init", false);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each later showing resends the palette held by the views, since the init skip is used up
        // in onQueueIdle.
        if (!hidden) {
            syncPalette();
        }
    }

    public void syncPalette() {
        if (state != null) {
            // A fragment created with initial values skips its first sync.
            if (skipNextSync) {
                skipNextSync = false;
            } else {
                sendPalette(views.getPalette());
            }
        }
    }

    /**
     * The callback reaches here only for user picks, because PaletteAutoViews filters out the
     * rest. Each pick resends the whole palette.
     */
    public void setupPalette() {
        views.setup(null, new ColorPalettePicker.OnColorPickListener() {
            @Override
            public void onColorPicked(float[] value, boolean fromUser) {
                onPaletteChanged();
            }
        });
    }

    public void onPaletteChanged() {
        sendPalette(views.getPalette());
    }

    public void sendPalette(final float[][] palette) {
        new AsyncTask<Void, Void, Void>() {
            boolean success = false;

            @Override
            protected void onPreExecute() {
                activity.showLoading();
            }

            @Override
            protected Void doInBackground(Void... params) {
                // A null palette or one with fewer than four rows skips the host call and leaves
                // success false, so the user sees the failure message and no request is made.
                if (palette != null && palette.length >= 4) {
                    success = host.setLampAutoChangeColors(palette);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                try {
                    if (success) {
                        // Passing back the same array just repaints the swatches. The host is told
                        // only after it accepted the palette.
                        views.setPalette(palette);
                        host.onLampAutoChangeColorsSet(palette);
                        BindLogger.show(activity, R.string.iot_set_success);
                    } else {
                        BindLogger.show(activity, R.string.set_fail);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    activity.hideLoading();
                }
            }
        }.execute();
    }

    /**
     * Holds four swatch views and the palette they show. selectedIndex picks which row the picker
     * edits, and clicking a swatch only moves the selection, without sending.
     */
    private static class PaletteAutoViews {
        private ImageView ivPalette, ivPicker;
        private ImageView ivColor0, ivColor1, ivColor2, ivColor3;
        private FrameLayout vPaletteContainer;
        ColorPalettePicker palettePicker;

        private ImageView[] swatches = new ImageView[4];
        int selectedIndex = 0;
        /**
         * Each row is hue in degrees, saturation and value, the order Color.HSVToColor reads.
         * setPalette replaces this default.
         */
        float[][] palette = {
                {288, 1.0f, 1.0f},
                {180, 1.0f, 1.0f},
                {90, 1.0f, 1.0f},
                {10, 1.0f, 1.0f},
        };

        /**
         * Only the selected swatch gets the selector image and the others are cleared. Then each
         * swatch background is tinted with the color of the palette row at the same index.
         */
        private void refreshSwatches() {
            for (int i = 0; i < swatches.length; i++) {
                ImageView iv = swatches[i];
                if (i == selectedIndex) {
                    iv.setImageResource(R.drawable.iot_color_auto_change_selector);
                } else {
                    iv.setImageDrawable(null);
                }
            }

            for (int i = 0; i < palette.length; i++) {
                int color = Color.HSVToColor(palette[i]);
                Drawable d = swatches[i].getBackground();
                d.setColorFilter(color, PorterDuff.Mode.SRC);
                swatches[i].setBackground(d);
            }
        }

        public float[][] getPalette() {
            return palette;
        }

        public void bindViews(View v) {
            vPaletteContainer = v.findViewById(R.id.vPaletteContainer);
            ivPalette = v.findViewById(R.id.ivPalette);
            ivPicker = v.findViewById(R.id.ivPicker);
            ivColor0 = v.findViewById(R.id.ivColor0);
            ivColor1 = v.findViewById(R.id.ivColor1);
            ivColor2 = v.findViewById(R.id.ivColor2);
            ivColor3 = v.findViewById(R.id.ivColor3);
            swatches[0] = ivColor0;
            swatches[1] = ivColor1;
            swatches[2] = ivColor2;
            swatches[3] = ivColor3;
        }

        /**
         * Resets the selection to the first swatch before wiring. A pick leaves the row's third
         * entry alone, so picking hue 30 and saturation 0.5 on swatch 2 turns {90, 1, 1} into {30,
         * 0.5, 1}.
         */
        public void setup(float[] initValue, final ColorPalettePicker.OnColorPickListener listener) {
            selectedIndex = 0;

            palettePicker = new ColorPalettePicker();
            palettePicker.bind(vPaletteContainer, ivPalette, ivPicker, new ColorPalettePicker.OnColorPickListener() {
                @Override
                public void onColorPicked(float[] value, boolean fromUser) {
                    if (value != null && value.length >= 3) {
                        // Hue and saturation go to the selected swatch.
                        float[] h = palette[selectedIndex];
                        h[0] = value[0];
                        h[1] = value[1];
                        refreshSwatches();
                        if (fromUser) {
                            listener.onColorPicked(value, fromUser);
                        }
                    }
                }
            });

            for (int i = 0; i < swatches.length; i++) {
                // Copied into a final local so each click listener captures its own index.
                final int viewIndex = i;
                swatches[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectedIndex = viewIndex;
                        refreshSwatches();
                    }
                });
            }

            // Repaints 10 ms later from the container's message queue, after setup has returned.
            vPaletteContainer.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshSwatches();
                }
            }, 10);
        }

        /**
         * Ignores null or fewer than four rows and keeps the current palette. A valid array is
         * kept by reference, not copied.
         */
        public void setPalette(float[][] palette) {
            if (palette != null && palette.length >= 4) {
                this.palette = palette;
                refreshSwatches();
            }
        }
    }
}

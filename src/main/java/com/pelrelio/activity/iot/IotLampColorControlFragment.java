/*
 * Lets the user set one lamp color as an HSV triple, using a hue-and-saturation palette plus
 * saturation and brightness sliders, and sends each user change to the host. onCreate reads the
 * ColorState and init flag, and onAttach takes the activity as IotLampHost. onQueueIdle builds
 * ColorViews, wires its change listener through setupListener, loads state.color and runs the
 * first sync. ColorViews edits its color array in place, and setColor keeps the array it is given,
 * so the state, the views and each send share it. sendColor calls host.setLampColor on an
 * AsyncTask background thread and repaints and notifies the host only on success.
 */
package com.pelrelio.activity.iot;

import android.app.Activity;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.pelrelio.R;
import com.pelrelio.base.BaseFragment;

import hb.BindLogger;

import java.io.Serializable;

public class IotLampColorControlFragment extends BaseFragment {
    ColorViews views;
    ColorState state;
    IotLampHost host;
    boolean skipNextSync = false;

    public static IotLampColorControlFragment newInstance(ColorState state, boolean isInit) {
        IotLampColorControlFragment fragment = new IotLampColorControlFragment();
        Bundle args = new Bundle();
        args.putSerializable("arg_data", state);
        args.putBoolean("arg_is_init", isInit);
        fragment.setArguments(args);
        return fragment;
    }

    public static class ColorState implements Serializable {
        public float[] color;

        public ColorState(float[] color) {
            this.color = color;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.iot_lamp_color_control, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected void onQueueIdle() {
        View v = getView();
        views = new ColorViews();
        views.bindViews(v);
        // Must run before setColor, because setup creates the pickers that refreshColor uses and
        // installs the default color {288, 1, 1}.
        setupListener();
        // A null or short state.color is ignored, which leaves the default color.
        views.setColor(state.color);
        syncColor();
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
            state = (ColorState) args.getSerializable("arg_data");
            skipNextSync = args.getBoolean("arg_is_init", false);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each later showing resends the views' current color, since the init skip is used up in
        // onQueueIdle.
        if (!hidden) {
            syncColor();
        }
    }

    public void syncColor() {
        if (state != null) {
            // A fragment created with initial values skips its first sync.
            if (skipNextSync) {
                skipNextSync = false;
            } else {
                sendColor(views.getColor());
            }
        }
    }

    /**
     * Three controls edit one HSV array: the palette sets hue and saturation, one slider sets
     * index 1 and the other sets index 2. Each change repaints all three controls through
     * refreshColor.
     */
    private static class ColorViews {
        private ImageView ivPalette, ivPicker;
        private ImageView ivSaturationImage, ivSaturationPicker;
        private ImageView ivBrightnessImage, ivBrightnessPicker;
        private FrameLayout vPaletteContainer;
        private LinearLayout vSaturationContainer, vBrightnessContainer;
        ColorPalettePicker huePicker;
        GradientSlider saturationPicker, brightnessPicker;
        OnLampChangeListener listener;

        // HSV values: hue, saturation, brightness
        float[] color;

        /**
         * Both gradients start at the fully saturated, full-value hue and fade to white for
         * saturation and to black for brightness. So slider positions are 1 minus the value:
         * saturation 0.75 sits at 0.25. A null or short color makes the method return early.
         */
        private void refreshColor() {
            if (color == null || color.length < 3) {
                return;
            }
            huePicker.setColor(color);

            float hue = color[0];
            int[] hColors = {Color.HSVToColor(new float[]{hue, 1.0f, 1.0f}), Color.WHITE};
            int[] vColors = {Color.HSVToColor(new float[]{hue, 1.0f, 1.0f}), Color.BLACK};
            saturationPicker.setColors(hColors);
            saturationPicker.setValue(1.0f - color[1]);
            brightnessPicker.setColors(vColors);
            brightnessPicker.setValue(1.0f - color[2]);
        }

        public float[] getColor() {
            return color;
        }

        public void bindViews(View v) {
            vPaletteContainer = v.findViewById(R.id.vPaletteContainer);
            ivPalette = v.findViewById(R.id.ivPalette);
            ivPicker = v.findViewById(R.id.ivPicker);
            vSaturationContainer = v.findViewById(R.id.vSaturationContainer);
            ivSaturationImage = v.findViewById(R.id.ivSaturationImage);
            ivSaturationPicker = v.findViewById(R.id.ivSaturationPicker);
            vBrightnessContainer = v.findViewById(R.id.vBrightnessContainer);
            ivBrightnessImage = v.findViewById(R.id.ivBrightnessImage);
            ivBrightnessPicker = v.findViewById(R.id.ivBrightnessPicker);
        }

        /**
         * A valid initValue is kept by reference. A null or short one is replaced by {288, 1, 1}.
         */
        public void setup(float[] initValue, OnLampChangeListener changeListener) {
            color = initValue;
            listener = changeListener;
            if (initValue == null || initValue.length < 3) {
                color = new float[]{288, 1.0f, 1.0f};
            }

            huePicker = new ColorPalettePicker();
            saturationPicker = new GradientSlider();
            brightnessPicker = new GradientSlider();
            huePicker.bind(vPaletteContainer, ivPalette, ivPicker, new ColorPalettePicker.OnColorPickListener() {
                @Override
                public void onColorPicked(float[] value, boolean fromUser) {
                    if (value != null && value.length >= 3) {
                        color[0] = value[0];
                        color[1] = value[1];
                        refreshColor();
                        if (fromUser) {
                            listener.onChanged();
                        }
                    }
                }
            });
            saturationPicker.bind(vSaturationContainer, ivSaturationImage, ivSaturationPicker, new GradientSlider.OnValueChangeListener() {
                @Override
                public void onValueChanged(float progress, boolean fromUser) {
                    // Progress 0 is the pure hue and 1 is white, so 0.25 gives saturation 0.75.
                    color[1] = 1.0f - progress;
                    refreshColor();
                    if (fromUser) {
                        listener.onChanged();
                    }
                }
            });
            brightnessPicker.bind(vBrightnessContainer, ivBrightnessImage, ivBrightnessPicker, new GradientSlider.OnValueChangeListener() {
                @Override
                public void onValueChanged(float progress, boolean fromUser) {
                    // Progress 0 is full value and 1 is black, so 0.6 gives value 0.4.
                    color[2] = 1.0f - progress;
                    refreshColor();
                    if (fromUser) {
                        listener.onChanged();
                    }
                }
            });

            // Repaints 10 ms later from the container's message queue, after setup has returned.
            vPaletteContainer.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshColor();
                }
            }, 10);
        }

        public void setColor(float[] color) {
            if (color != null && color.length >= 3) {
                this.color = color;
                refreshColor();
            }
        }
    }

    /**
     * Each user change in the views resends the whole color.
     */
    public void setupListener() {
        views.setup(null, new OnLampChangeListener() {
            @Override
            public void onChanged() {
                onColorChanged();
            }
        });
    }

    public void onColorChanged() {
        sendColor(views.getColor());
    }

    /**
     * color is the views' live array, so the host receives whatever that array holds when
     * doInBackground runs. success starts false by Java default, and finally hides the loading
     * indicator on every outcome.
     */
    public void sendColor(final float[] color) {
        new AsyncTask<Void, Void, Void>() {
            boolean success;

            @Override
            protected void onPreExecute() {
                activity.showLoading();
            }

            @Override
            protected Void doInBackground(Void... params) {
                success = host.setLampColor(color);
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                try {
                    if (success) {
                        views.setColor(color);
                        host.onLampColorSet(color);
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
}

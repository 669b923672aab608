/*
 * Shows a control for lamp color temperature and brightness, and sends each user change to the
 * host activity. onCreate reads a BrightState and an init flag from the arguments, and onAttach
 * takes the activity as IotLampHost. onQueueIdle builds the BrightPanel, so it needs state to be
 * non-null and the view to be inflated. User edits in the panel call sendCurrentBrightness.
 * sendBrightness runs the host call on an AsyncTask background thread and, on success, writes the
 * confirmed values back into the panel. Showing the fragment again resends the panel's current
 * values.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.annotation.Nullable;

import com.pelrelio.R;
import com.pelrelio.base.BaseFragment;
import com.pelrelio.myutil.AppContextHolder;

import android.animation.ArgbEvaluator;
import graphics.HaloDrawableFactory;
import hb.BindLogger;

import java.io.Serializable;

public class IotLampBrightFragment extends BaseFragment {
    BrightPanel panel;
    BrightState state;
    IotLampHost host;
    /**
     * Set from the arg_is_init argument, and true only until the first syncBrightness call clears
     * it.
     */
    boolean skipNextSync = false;

    /**
     * The state and flag go into the argument Bundle, which the fragment manager restores when it
     * re-creates the fragment. isInit true makes the first sync send nothing.
     */
    public static IotLampBrightFragment newInstance(BrightState state, boolean isInit) {
        IotLampBrightFragment fragment = new IotLampBrightFragment();
        Bundle args = new Bundle();
        args.putSerializable("arg_data", state);
        args.putBoolean("arg_is_init", isInit);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Serializable so it can travel in the argument Bundle. The panel reads colorTemp against its
     * 2000 to 8000 range and brightness against its 0 to 80 seek bar.
     */
    public static class BrightState implements Serializable {
        public int colorTemp, brightness;

        public BrightState(int colorTemp, int brightness) {
            this.colorTemp = colorTemp;
            this.brightness = brightness;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.iot_lamp_bright_control, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * setup's default brightness of 50 is overwritten at once by setValues with the saved state.
     * syncBrightness then either uses up the init flag or sends the values shown.
     */
    @Override
    protected void onQueueIdle() {
        View v = getView();
        panel = new BrightPanel();
        panel.bindViews(v);
        panel.setup(50, new OnLampChangeListener() {
            @Override
            public void onChanged() {
                sendCurrentBrightness();
            }
        });
        panel.setValues(state.colorTemp, state.brightness);
        syncBrightness();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A failed cast is swallowed, which leaves host null when the activity does not implement
        // IotLampHost.
        try {
            host = (IotLampHost) activity;
        } catch (Exception e) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            Bundle args = getArguments();
            state = (BrightState) args.getSerializable("arg_data");
            skipNextSync = args.getBoolean("arg_is_init", false);
        }
    }

    /**
     * Every later showing pushes the panel's current values to the lamp, because the init skip is
     * used up by the first sync in onQueueIdle.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            syncBrightness();
        }
    }

    public void sendCurrentBrightness() {
        sendBrightness(panel.getColorTemp(), panel.getBrightness());
    }

    /**
     * The loading indicator is shown while host.setLampBrightness runs off the main thread. The
     * panel is updated only after the host reports success, and finally hides the loading
     * indicator even when the success branch throws.
     */
    public void sendBrightness(final int colorTemp, final int brightness) {
        new AsyncTask<Void, Void, Void>() {
            boolean success = false;

            @Override
            protected void onPreExecute() {
                activity.showLoading();
            }

            @Override
            protected Void doInBackground(Void... params) {
                success = host.setLampBrightness(colorTemp, brightness);
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                try {
                    if (success) {
                        panel.setValues(colorTemp, brightness);
                        host.onLampBrightnessSet(colorTemp, brightness);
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

    public void syncBrightness() {
        if (state != null) {
            // A fragment created with initial values skips its first sync.
            if (skipNextSync) {
                skipNextSync = false;
            } else {
                sendBrightness(panel.getColorTemp(), panel.getBrightness());
            }
        }
    }

    /**
     * Owns the lamp, halo, temperature slider and brightness seek bar. The fragment reads and
     * sends its colorTemp and brightness fields, and refresh redraws every view from those two
     * fields.
     */
    private static class BrightPanel {
        /**
         * Matches the seek bar maximum set in setup. refresh scales brightness against it to a 0
         * to 255 halo level.
         */
        final float maxBrightness = 80;
        int brightness = 0;
        int colorTemp = 6500;

        float minTemp = 2000, maxTemp = 8000;
        int warmColor = 0, coolColor = 0;
        float haloRadius = 150;

        private ImageView lampView, haloView, tempImage, tempPicker;
        private LinearLayout tempContainer;
        private SeekBar brightSeekBar;
        GradientSlider tempSlider;
        OnLampChangeListener changeListener;

        // Blends the warm color into white up to the middle temperature, then white into the cool color.
        private int colorForTemp(int temp) {
            // With the 2000 to 8000 range, midTemp is 5000 and each half spans 3000. So 3500 gives
            // fraction 0.5 between warm and white, 6500 gives 0.5 between white and cool, and 8000
            // or more is plain coolColor.
            float midTemp = (minTemp + maxTemp) / 2;
            float rangeTemp = (maxTemp - minTemp) / 2;
            ArgbEvaluator evaluator = new ArgbEvaluator();
            if (temp < minTemp) {
                return warmColor;
            } else if (temp < midTemp) {
                return (int) evaluator.evaluate((temp - minTemp) / rangeTemp, warmColor, Color.WHITE);
            } else if (temp < maxTemp) {
                return (int) evaluator.evaluate((temp - midTemp) / rangeTemp, Color.WHITE, coolColor);
            }
            return coolColor;
        }

        /**
         * Maps a temperature onto the slider's 0 to 1 position, clamped at both ends: 6500 gives
         * 4500 / 6000 = 0.75. The slider listener in setup reverses this, so 0.75 maps back to
         * 6500.
         */
        private float tempFraction(int temp) {
            float f;
            if (temp < minTemp) {
                f = 0;
            } else if (temp < maxTemp) {
                f = (temp - minTemp) / (maxTemp - minTemp);
            } else {
                f = 1;
            }
            return f;
        }

        public int getBrightness() {
            return brightness;
        }

        public int getColorTemp() {
            return colorTemp;
        }

        public void bindViews(View v) {
            lampView = v.findViewById(R.id.vLamp);
            haloView = v.findViewById(R.id.vHalo);
            tempContainer = v.findViewById(R.id.vTempContainer);
            tempImage = v.findViewById(R.id.ivTempImage);
            tempPicker = v.findViewById(R.id.ivTempPicker);
            brightSeekBar = v.findViewById(R.id.vSeekBright);
            // Converts the 150 dp radius to pixels in place, for example 300 at density 2, so
            // bindViews must run only once per panel.
            haloRadius *= AppContextHolder.getInstance().getContext().getResources()
                    .getDisplayMetrics().density;
        }

        public void setup(int defBrightness, OnLampChangeListener listener) {
            this.brightness = defBrightness;
            changeListener = listener;

            brightSeekBar.setMax(80);
            // Until these lines run, warmColor and coolColor are 0, so colorForTemp would blend
            // with a fully transparent color.
            warmColor = Color.parseColor("#ffc987");
            coolColor = Color.parseColor("#cfdaff");

            tempSlider = new GradientSlider();
            tempSlider.bind(tempContainer, tempImage, tempPicker, new GradientSlider.OnValueChangeListener() {
                @Override
                public void onValueChanged(float progress, boolean fromUser) {
                    // Turns slider progress back into a temperature, truncating: 0.3337 gives
                    // 2002.2 + 2000 and is stored as 4002. A user drag sends on every value
                    // change, not only when it ends.
                    colorTemp = (int) ((maxTemp - minTemp) * progress + minTemp);
                    refresh();
                    if (fromUser) {
                        changeListener.onChanged();
                    }
                }
            });
            int[] tempColors = {warmColor, Color.WHITE, coolColor};
            tempSlider.setColors(tempColors);
            brightSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Only user drags update brightness, so the setProgress call inside refresh
                    // does not come back through here. The change is sent once, when tracking
                    // stops.
                    if (fromUser) {
                        brightness = progress;
                        refresh();
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    changeListener.onChanged();
                }
            });

            // Repaints once more 50 ms later from the view's message queue, which is after the
            // fragment's setValues call that follows setup.
            lampView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refresh();
                }
            }, 50);
        }

        public void setValues(int colorTemp, int brightness) {
            this.colorTemp = colorTemp;
            this.brightness = brightness;
            refresh();
        }

        public void refresh() {
            // brightness * 255 is an int divided by the float 80 and then truncated, so 40 gives
            // 127.
            int v = (int) (brightness * 255 / maxBrightness);
            Drawable drawable = HaloDrawableFactory.create(haloRadius, v);
            haloView.setImageDrawable(drawable);

            int color = colorForTemp(colorTemp);
            Drawable d = lampView.getBackground();
            // SRC mode replaces the background's own colors with the temperature color, and the
            // tinted drawable is set back on the lamp view.
            d.setColorFilter(color, PorterDuff.Mode.SRC);
            lampView.setBackground(d);

            tempSlider.setValue(tempFraction(colorTemp));

            brightSeekBar.setProgress(brightness);
        }
    }
}

/*
 * Drives a picker image along a gradient strip. bind routes container touches to setValue and to
 * the listener, setColors repaints the strip, and value keeps the last position for getValue.
 * setValue uses the container and picker, so bind must run first.
 */
package com.pelrelio.activity.iot;

import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * A horizontal slider over a colour gradient. A touch on the container moves the picker and
 * reports the value 0..1 as from the user; setValue only moves the picker.
 */
public class GradientSlider {
    public interface OnValueChangeListener {
        void onValueChanged(float progress, boolean fromUser);
    }

    private LinearLayout container;
    private ImageView image, picker;
    private OnValueChangeListener listener;
    private float value;

    public void bind(LinearLayout container, ImageView image, ImageView picker, OnValueChangeListener listener) {
        this.container = container;
        this.image = image;
        this.picker = picker;
        this.listener = listener;
        container.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int w = v.getWidth();
                // The width is zero before layout, and dividing by it would give NaN.
                if (w <= 0) {
                    return false;
                }
                // This is x over the full width, clamped: x 75 on a 300-wide container gives 0.25.
                float f = Math.max(0, Math.min(1, event.getX() / w));
                setValue(f);
                GradientSlider.this.listener.onValueChanged(f, true);
                return true;
            }
        });
    }

    public void setColors(int[] colors) {
        image.setImageDrawable(new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors));
    }

    public void setValue(float value) {
        this.value = value;
        // It scales by the width left after the picker, so 0 puts the picker flush left and 1
        // flush right; 0.25 on a 300-wide container with a 40-wide picker moves it by 65.
        picker.setTranslationX(value * (container.getWidth() - picker.getWidth()));
    }

    public float getValue() {
        return value;
    }
}

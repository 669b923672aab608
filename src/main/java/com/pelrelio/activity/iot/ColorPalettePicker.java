/*
 * Turns a palette image and a picker image inside a container into a hue and saturation chooser.
 * bind paints the rainbow and turns each touch into an HSV triple, which moves the picker through
 * setColor and goes to the listener. setColor reads fields that bind sets, so bind must come
 * first.
 */
package com.pelrelio.activity.iot;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * A hue (left to right) and saturation (top full, bottom none) palette. A touch reports
 * {hue, saturation, 1} as from the user; setColor only moves the picker.
 */
public class ColorPalettePicker {
    public interface OnColorPickListener {
        void onColorPicked(float[] value, boolean fromUser);
    }

    private FrameLayout container;
    private ImageView picker;
    private OnColorPickListener listener;

    public void bind(FrameLayout container, ImageView palette, ImageView picker, OnColorPickListener listener) {
        this.container = container;
        this.picker = picker;
        this.listener = listener;
        // The stops sit at 0, 60 .. 360 degrees, so the gradient starts and ends on red and the
        // hue grows linearly with x.
        int[] hues = new int[7];
        for (int i = 0; i < hues.length; i++) {
            hues[i] = Color.HSVToColor(new float[]{i * 60f, 1f, 1f});
        }
        palette.setImageDrawable(new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, hues));
        container.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The size is zero before layout, and dividing by it would give NaN.
                if (v.getWidth() <= 0 || v.getHeight() <= 0) {
                    return false;
                }
                float x = Math.max(0, Math.min(1, event.getX() / v.getWidth()));
                float y = Math.max(0, Math.min(1, event.getY() / v.getHeight()));
                // A touch at (150, 50) on a 300 by 200 container gives {180, 0.75, 1}.
                float[] value = {x * 360f, 1f - y, 1f};
                setColor(value);
                ColorPalettePicker.this.listener.onColorPicked(value, true);
                return true;
            }
        });
    }

    public void setColor(float[] color) {
        // Half the picker size is taken off so that its centre, not its corner, lands on the
        // point.
        picker.setTranslationX(color[0] / 360f * container.getWidth() - picker.getWidth() / 2f);
        picker.setTranslationY((1f - color[1]) * container.getHeight() - picker.getHeight() / 2f);
    }
}

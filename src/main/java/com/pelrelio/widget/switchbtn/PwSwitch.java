package com.pelrelio.widget.switchbtn;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

/**
 * An on/off switch. A tap flips it; every change of state, by a tap or by setState, is told to the listener.
 */
public class PwSwitch extends View {

    /** Listeners implement either name; the switch calls onStateChanged. */
    public interface OnStateChangeListener {
        default void onStateChanged(boolean isOn) {
            onStateChange(isOn);
        }

        default void onStateChange(boolean isOn) {
        }
    }

    private boolean on;
    private OnStateChangeListener listener;

    public PwSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setState(false);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setState(!on);
            }
        });
    }

    public void setState(boolean on) {
        // a change of state is told to the listener (the schedule rows toggle through setState)
        boolean changed = this.on != on;
        this.on = on;
        if (changed && listener != null) {
            listener.onStateChanged(on);
        }
        setActivated(on);
        setBackgroundColor(on ? Color.rgb(0x1E, 0x88, 0xE5) : Color.LTGRAY);
    }

    public void setOnStateChangeListener(OnStateChangeListener listener) {
        this.listener = listener;
    }

    // ---- schedules

    public boolean getState() {
        return on;
    }

    /** false: taps no longer flip the switch. */
    public void setTouchEnable(boolean enable) {
        setClickable(enable);
    }
}

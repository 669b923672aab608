// Stand-in for the camera SDK's talk volume view (not served by any registry).
package com.xmcamera.core.view.widget.talkview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** A bar whose height follows the talk volume in dB (0..100). */
public class XmPwTalkView extends View {
    private final Paint paint = new Paint();
    private int volumeDB;

    public XmPwTalkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.GREEN);
    }

    public void setmVolumeDB(int db) {
        volumeDB = db;
    }

    public int getmVolumeDB() {
        return volumeDB;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight() * Math.min(100, Math.max(0, volumeDB)) / 100f;
        canvas.drawRect(0, getHeight() - h, getWidth(), getHeight(), paint);
    }
}

package timeline;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.format.Time;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A horizontal time ruler with a fixed centre line. It draws the recordings and alarms it is given
 * and the centre time; dragging or tapping moves the centre, and on release it reports where the
 * centre settled (a recording, a gap, or now). Any thread may hand it data.
 */
public class TimeLineView extends View {
    /** One pixel is this many milliseconds (4 minutes of ruler per 16 px). */
    private static final long MS_PER_PX = 15000;
    private static final long DAY_MS = 24L * 60 * 60 * 1000;
    private static final long LIVE_SLACK_MS = 60 * 1000;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<TimeRect> timeRects = new ArrayList<>();
    private final List<TimeRect> alarmRects = new ArrayList<>();
    private final List<long[]> loaded = new ArrayList<>();
    private final List<Long> askedDays = new ArrayList<>();
    private volatile long centerMs = System.currentTimeMillis();
    private volatile boolean touchable = true;
    private volatile String tipStr;
    private volatile int signColor = Color.argb(153, 99, 184, 255);
    private volatile int cannotGotoColor = Color.argb(60, 0, 0, 0);
    private boolean drawn;
    private boolean firstRectReported;
    private float downX;
    private float lastX;
    private boolean moved;

    private OnEnterNoSignZoneListener noSignZoneListener;
    private OnEnterRealTimeListener realTimeListener;
    private OnTimeRectSelectedListener rectSelectedListener;
    private OnEnterNoFilePointListener noFileListener;
    private OnCtrlLifeListener ctrlLifeListener;
    private OnScrollToTimeEndListener scrollEndListener;
    private OnInitTimeFinishListener initTimeFinishListener;
    private OnDrawFinishListener drawFinishListener;
    private OnFirstTimeRectDrawedListener firstRectListener;

    public TimeLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(28);
    }

    // ------------------------------------------------------------------ centre

    /** A fresh copy: callers may change it. */
    public Time getCenterTime() {
        Time t = new Time();
        t.set(centerMs);
        return t;
    }

    public void scrollToTime(Time time) {
        centerMs = Math.min(time.toMillis(false), System.currentTimeMillis());
        postInvalidate();
    }

    /** Back to now (live). */
    public void resetCenter() {
        centerMs = System.currentTimeMillis();
        postInvalidate();
    }

    /** Moves the centre on by deltaMs, no further than now; callable from any thread. */
    public void refreshCenterTime(long deltaMs) {
        centerMs = Math.min(centerMs + deltaMs, System.currentTimeMillis());
        postInvalidate();
    }

    public int getScaleHeight() {
        return (int) (40 * getResources().getDisplayMetrics().density);
    }

    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
    }

    public void setTipStr(String tip) {
        tipStr = tip;
        postInvalidate();
    }

    public void setTipStr(int resId) {
        setTipStr(getContext().getString(resId));
    }

    public void setSignColor(int color) {
        signColor = color;
        postInvalidate();
    }

    public void setCannotGotoColor(int color) {
        cannotGotoColor = color;
        postInvalidate();
    }

    // ------------------------------------------------------------------ data

    private void replace(List<TimeRect> into, List<TimeRect> rects, Time begin, Time end) {
        long b = begin == null ? Long.MIN_VALUE : begin.toMillis(false);
        long e = end == null ? Long.MAX_VALUE : end.toMillis(false);
        synchronized (this) {
            for (int i = into.size() - 1; i >= 0; i--) {
                if (into.get(i).overlaps(b, e)) {
                    into.remove(i);
                }
            }
            if (rects != null) {
                into.addAll(rects);
            }
            loaded.add(new long[]{b, e});
        }
        postInvalidate();
    }

    public void addTimeRects(List<TimeRect> rects, Time begin, Time end) {
        replace(timeRects, rects, begin, end);
    }

    public void addCloudRects(List<TimeRect> rects, Time begin, Time end) {
        replace(timeRects, rects, begin, end);
    }

    public void addCloudRectsToday(List<TimeRect> rects, Time begin, Time end) {
        replace(timeRects, rects, begin, end);
    }

    public void addAlarmRects(List<TimeRect> rects, Time begin, Time end) {
        replace(alarmRects, rects, begin, end);
    }

    /** Replaces every recording; a null begin means from the start. */
    public void setTimeRects(List<TimeRect> rects, Time begin, Time end) {
        synchronized (this) {
            timeRects.clear();
        }
        replace(timeRects, rects, begin, end);
    }

    public void clearAll() {
        synchronized (this) {
            timeRects.clear();
            alarmRects.clear();
            loaded.clear();
            askedDays.clear();
        }
        postInvalidate();
    }

    /** The recordings drawn now (a copy). */
    public synchronized List<TimeRect> getTimeRects() {
        return new ArrayList<>(timeRects);
    }

    // ------------------------------------------------------------------ listeners

    public void setOnEnterNosignZoneListener(OnEnterNoSignZoneListener l) {
        noSignZoneListener = l;
    }

    public void setOnEnterRealTimeListener(OnEnterRealTimeListener l) {
        realTimeListener = l;
    }

    public void setOnEnterPlaybackListener(OnTimeRectSelectedListener l) {
        rectSelectedListener = l;
    }

    public void setOnEnterNoFilePointListener(OnEnterNoFilePointListener l) {
        noFileListener = l;
    }

    public void setOnCtrlLifeListener(OnCtrlLifeListener l) {
        ctrlLifeListener = l;
    }

    public void setOnScrollToTimeEndListener(OnScrollToTimeEndListener l) {
        scrollEndListener = l;
    }

    public void setOnInitTimeFinishListener(OnInitTimeFinishListener l) {
        initTimeFinishListener = l;
    }

    public void setOnDrawFinishListener(OnDrawFinishListener l) {
        drawFinishListener = l;
    }

    public void setOnFirstTimeRectDrawedListener(OnFirstTimeRectDrawedListener l) {
        firstRectListener = l;
    }

    // ------------------------------------------------------------------ touch

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchable) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                moved = false;
                if (ctrlLifeListener != null) {
                    ctrlLifeListener.onCtrlBegin();
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - lastX;
                lastX = event.getX();
                if (Math.abs(event.getX() - downX) > 8) {
                    moved = true;
                }
                centerMs = Math.min(centerMs - (long) (dx * MS_PER_PX), System.currentTimeMillis());
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                if (!moved) {
                    // A tap brings the tapped time to the centre.
                    long at = centerMs + (long) ((event.getX() - getWidth() / 2f) * MS_PER_PX);
                    centerMs = Math.min(at, System.currentTimeMillis());
                }
                if (ctrlLifeListener != null) {
                    ctrlLifeListener.onCtrlEnd();
                }
                settle();
                invalidate();
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (ctrlLifeListener != null) {
                    ctrlLifeListener.onCtrlEnd();
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    /** Reports where the centre settled: now, a recording or a gap; asks for an unloaded day. */
    private void settle() {
        long c = centerMs;
        if (scrollEndListener != null) {
            scrollEndListener.onScrollToTimeEnd(getCenterTime());
        }
        if (c >= System.currentTimeMillis() - LIVE_SLACK_MS) {
            if (realTimeListener != null) {
                realTimeListener.onEnterRealplay();
            }
            return;
        }
        if (askNoSignZone(c)) {
            return;
        }
        TimeRect hit = null;
        synchronized (this) {
            for (TimeRect r : timeRects) {
                if (r.contains(c)) {
                    hit = r;
                }
            }
        }
        if (hit != null) {
            if (rectSelectedListener != null) {
                rectSelectedListener.onTimeRectSelected(hit, c);
            }
        } else if (noFileListener != null) {
            noFileListener.onNoFile(getCenterTime());
        }
    }

    /** True when the centre's day has nothing loaded, after asking the listener to load it (once a day). */
    private boolean askNoSignZone(long c) {
        Time day = new Time();
        day.set(c);
        day.hour = 0;
        day.minute = 0;
        day.second = 0;
        long dayStart = day.normalize(true);
        synchronized (this) {
            for (long[] w : loaded) {
                if (w[0] <= c && c < w[1]) {
                    return false;
                }
            }
            if (askedDays.contains(dayStart)) {
                return false;
            }
            askedDays.add(dayStart);
        }
        if (noSignZoneListener == null) {
            return false;
        }
        Time begin = new Time();
        begin.set(dayStart);
        Time end = new Time();
        end.set(dayStart + DAY_MS - 1000);
        noSignZoneListener.onEnterNoSignZone(begin, end);
        return true;
    }

    // ------------------------------------------------------------------ drawing

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (oldw == 0 && w > 0 && initTimeFinishListener != null) {
            initTimeFinishListener.onInitTimeFinish();
        }
    }

    private float xOf(long ms) {
        return getWidth() / 2f + (ms - centerMs) / (float) MS_PER_PX;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        long now = System.currentTimeMillis();
        float nowX = xOf(now);
        if (nowX < w) {
            paint.setColor(cannotGotoColor);
            canvas.drawRect(nowX, 0, w, h, paint);
        }
        List<TimeRect> rects;
        List<TimeRect> alarms;
        synchronized (this) {
            rects = new ArrayList<>(timeRects);
            alarms = new ArrayList<>(alarmRects);
        }
        paint.setColor(signColor);
        for (TimeRect r : rects) {
            RectF box = new RectF(xOf(r.startTime.toMillis(false)), h / 3f, xOf(r.endTime.toMillis(false)), h);
            canvas.drawRect(box, paint);
            if (!firstRectReported && firstRectListener != null && box.left >= 0 && box.right <= w) {
                firstRectReported = firstRectListener.onFirstTimeRectDrawed(box, r);
            }
        }
        paint.setColor(Color.argb(200, 255, 80, 80));
        for (TimeRect r : alarms) {
            canvas.drawRect(xOf(r.startTime.toMillis(false)), h * 2 / 3f, xOf(r.endTime.toMillis(false)), h, paint);
        }
        paint.setColor(Color.BLACK);
        canvas.drawLine(w / 2f, 0, w / 2f, h, paint);
        canvas.drawText(getCenterTime().format("%H:%M:%S"), w / 2f + 6, paint.getTextSize(), paint);
        if (tipStr != null) {
            canvas.drawText(tipStr, 6, h - 6, paint);
        }
        if (!drawn) {
            drawn = true;
            if (drawFinishListener != null) {
                drawFinishListener.onDrawFinish();
            }
        }
    }
}

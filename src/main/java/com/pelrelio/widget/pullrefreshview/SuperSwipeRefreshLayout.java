/*
 * A downward drag is intercepted only while the layout is not refreshing and its first child
 * cannot scroll up, measured from the ACTION_DOWN position. Once the drag passes the touch slop,
 * each move reports the distance and whether it reaches the threshold. A release past the
 * threshold sets refreshing and calls onRefresh. While refreshing, new pulls are blocked until
 * setRefreshing(false). The readable OnPullRefreshListener is adapted onto m_2, so both setters
 * fill the same listener field.
 */
package com.pelrelio.widget.pullrefreshview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * A layout around a list: pulling the list down past a distance, while it is scrolled to its top, starts a
 * refresh (the listener's onRefresh) and shows the layout as refreshing until setRefreshing(false).
 */
public class SuperSwipeRefreshLayout extends FrameLayout {
    /** The pull listener: onRefresh when released past the distance; a(distance) while pulling; b(enough). */
    public interface m_2 {
        void onRefresh();

        void a(int distance);

        void b(boolean enable);
    }

    /**
     * Converted to pixels once in the constructor: at density 2.0 a pull must reach 128 px.
     */
    private static final int REFRESH_DISTANCE_DP = 64;

    private m_2 listener;
    private boolean refreshing;
    /**
     * The y position of ACTION_DOWN, used as the origin for both the slop check and the reported
     * distance.
     */
    private float downY;
    /**
     * Set by interception once the slop is passed and cleared on up, cancel or a new down. It
     * decides whether onTouchEvent handles the pull or passes the event to FrameLayout.
     */
    private boolean dragging;
    private final int touchSlop;
    private final int refreshDistance;

    public SuperSwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public SuperSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        refreshDistance = (int) (REFRESH_DISTANCE_DP * context.getResources().getDisplayMetrics().density);
    }

    public void setOnPullRefreshListener(m_2 listener) {
        this.listener = listener;
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    private boolean childAtTop() {
        View child = getChildCount() > 0 ? getChildAt(0) : null;
        // With no child the layout counts as at the top. canScrollVertically(-1) returning false
        // means the child cannot scroll further up.
        return child == null || !child.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While refreshing, or with the content scrolled down, every touch goes to the child.
        if (refreshing || !childAtTop()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only downward movement past the slop counts. With a 16 px slop and a down at
                // y=100, a move to y=117 starts the drag; upward moves never do.
                if (ev.getY() - downY > touchSlop) {
                    dragging = true;
                }
                break;
            default:
                break;
        }
        // Returning true takes the gesture from the child, and the remaining events come to
        // onTouchEvent.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!dragging) {
            return super.onTouchEvent(ev);
        }
        // Truncated distance from the down point; it goes negative if the finger moves back above
        // it.
        int distance = (int) (ev.getY() - downY);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (listener != null) {
                    listener.a(distance);
                    // Reports whether releasing here would refresh: with a 128 px threshold, a
                    // distance of 130 gives true.
                    listener.b(distance >= refreshDistance);
                }
                return true;
            case MotionEvent.ACTION_UP:
                dragging = false;
                // A release below the threshold ends the drag without refreshing.
                if (distance >= refreshDistance) {
                    refreshing = true;
                    if (listener != null) {
                        listener.onRefresh();
                    }
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                return true;
            default:
                return true;
        }
    }

    // alarm tab
    /** The pull listener under its readable name; onPullState and onRefreshing report the same "enough" state. */
    public interface OnPullRefreshListener {
        void onRefresh();

        default void onPullDistance(int distance) {
        }

        default void onPullState(boolean enable) {
        }

        default void onRefreshing(boolean enable) {
        }
    }

    public void setOnPullRefreshListener(final OnPullRefreshListener listener) {
        // The wrapped listener is called without null checks, so it must be non-null.
        setOnPullRefreshListener(new m_2() {
            @Override
            public void onRefresh() {
                listener.onRefresh();
            }

            @Override
            public void a(int distance) {
                listener.onPullDistance(distance);
            }

            @Override
            public void b(boolean enable) {
                listener.onPullState(enable);
                // Both state methods receive the same value, so an implementer can override either
                // one.
                listener.onRefreshing(enable);
            }
        });
    }
}

package com.pelrelio.widget.pullrefreshview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * A container whose content can be pulled down to refresh: a pull further than the trigger distance
 * from the top calls onRefresh.
 */
public class SuperSwipeRefreshLayout extends FrameLayout {

    public interface OnPullRefreshListener {
        void onRefresh();

        void onPullDistance(int distance);

        default void onPullState(boolean enable) {
        }

        default void onRefreshing(boolean isRefreshing) {
            onPullState(isRefreshing);
        }
    }

    private static final int TRIGGER_DISTANCE = 120;
    private OnPullRefreshListener listener;
    private boolean refreshing;
    private float downY = -1;

    public SuperSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPullRefreshListener(OnPullRefreshListener listener) {
        this.listener = listener;
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        if (listener != null) {
            listener.onRefreshing(refreshing);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && downY >= 0 && !canChildScrollUp()) {
            return ev.getY() - downY > 0;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int distance = downY < 0 ? 0 : (int) (ev.getY() - downY);
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && listener != null) {
            listener.onPullDistance(distance);
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            downY = -1;
            if (distance > TRIGGER_DISTANCE && !refreshing && listener != null) {
                setRefreshing(true);
                listener.onRefresh();
            }
        }
        return true;
    }

    private boolean canChildScrollUp() {
        return getChildCount() > 0 && getChildAt(0).canScrollVertically(-1);
    }
}

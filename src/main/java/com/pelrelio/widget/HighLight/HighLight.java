package com.pelrelio.widget.HighLight;

import android.content.Context;
import android.graphics.Color;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A one-time guide over a screen: a dimmed layer on the anchor view with a tip layout placed next to each
 * highlighted view. A tap removes the layer and tells the remove listener.
 */
public class HighLight {
    /** Told when the guide was removed. */
    public interface f_2 {
        void a();
    }

    /** Places a tip: gets the target's center (x, y) and bounds, fills the margins. */
    public interface g_2 {
        void a(float x, float y, RectF rect, c_2 offset);
    }

    /** A tip's margins in the layer: a = bottom, c = left, d = top (-1 = not set). */
    public static class c_2 {
        public float a = -1;
        public float c = -1;
        public float d = -1;
    }

    private static final class Tip {
        final View target;
        final int layout;
        final g_2 position;

        Tip(View target, int layout, g_2 position) {
            this.target = target;
            this.layout = layout;
            this.position = position;
        }
    }

    private final Context context;
    private final List<Tip> tips = new ArrayList<>();
    private ViewGroup anchor;
    private boolean removeOnClick;
    private boolean interceptClicks;
    private boolean shadow = true;
    private f_2 onRemove;
    private FrameLayout layer;

    public HighLight(Context context) {
        this.context = context;
    }

    /** A tap anywhere removes the guide. */
    public HighLight h() {
        removeOnClick = true;
        return this;
    }

    /** The guide takes every touch (the screen below gets none). */
    public HighLight f() {
        interceptClicks = true;
        return this;
    }

    /** The view the guide layer covers: a FrameLayout itself, else its window's content frame. */
    public HighLight e(View anchorView) {
        if (anchorView instanceof FrameLayout) {
            anchor = (ViewGroup) anchorView;
        } else if (anchorView != null) {
            anchor = anchorView.getRootView().findViewById(android.R.id.content);
        }
        return this;
    }

    /** Whether the layer dims the screen. */
    public HighLight k(boolean shadow) {
        this.shadow = shadow;
        return this;
    }

    public HighLight n(f_2 listener) {
        onRemove = listener;
        return this;
    }

    public HighLight d(View target, int tipLayout, g_2 position) {
        tips.add(new Tip(target, tipLayout, position));
        return this;
    }

    /** Shows the guide. */
    public void p() {
        if (anchor == null || layer != null) {
            return;
        }
        layer = new FrameLayout(context);
        layer.setBackgroundColor(shadow ? Color.argb(0xaa, 0, 0, 0) : Color.TRANSPARENT);
        for (Tip t : tips) {
            int[] loc = new int[2];
            int[] base = new int[2];
            t.target.getLocationInWindow(loc);
            anchor.getLocationInWindow(base);
            float left = loc[0] - base[0];
            float top = loc[1] - base[1];
            RectF rect = new RectF(left, top, left + t.target.getWidth(), top + t.target.getHeight());
            c_2 offset = new c_2();
            t.position.a(rect.centerX(), rect.centerY(), rect, offset);
            View tip = LayoutInflater.from(context).inflate(t.layout, layer, false);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            if (offset.c >= 0) {
                lp.leftMargin = (int) offset.c;
            }
            if (offset.d >= 0) {
                lp.topMargin = (int) offset.d;
            } else if (offset.a >= 0) {
                lp.gravity = android.view.Gravity.BOTTOM;
                lp.bottomMargin = (int) offset.a;
            }
            layer.addView(tip, lp);
        }
        layer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (removeOnClick) {
                    remove();
                }
            }
        });
        layer.setClickable(interceptClicks || removeOnClick);
        anchor.addView(layer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void remove() {
        if (layer == null) {
            return;
        }
        anchor.removeView(layer);
        layer = null;
        tips.clear();
        if (onRemove != null) {
            onRemove.a();
        }
    }

    // play area: the timeline's guide
    /** Places a tip from the target's center (x, y) and bounds. */
    public interface HighLightPositioner {
        void position(float x, float y, RectF screenRect, HighLightOffset offset);
    }

    /** A tip's margins in the layer (-1 = not set). */
    public static class HighLightOffset {
        public float offsetLeft = -1;
        public float offsetRight = -1;
        public float offsetTop = -1;
    }

    public HighLight setRootView(View root) {
        return e(root);
    }

    /** A tip for the view viewId in the root; a right margin places the tip's left edge at the target's left. */
    public HighLight addGuide(int viewId, RectF rect, int tipLayout, final HighLightPositioner positioner) {
        return d(anchor.findViewById(viewId), tipLayout, new g_2() {
            @Override
            public void a(float x, float y, RectF r, c_2 offset) {
                HighLightOffset o = new HighLightOffset();
                positioner.position(x, y, r, o);
                offset.c = o.offsetLeft >= 0 ? o.offsetLeft : o.offsetRight >= 0 ? r.left : -1;
                offset.d = o.offsetTop;
            }
        });
    }

    public void show() {
        p();
    }
}

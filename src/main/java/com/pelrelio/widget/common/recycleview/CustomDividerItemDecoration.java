/*
 * Draws the theme's list divider between RecyclerView children in either orientation, skipping it
 * where the tag rule says so. The constructor reads android.R.attr.listDivider from the context's
 * theme and validates the orientation. getItemOffsets reserves the divider's size after every
 * item, and onDraw picks the vertical or horizontal pass. Both passes share the bounds Rect as
 * scratch space and save and restore the canvas around their padding clip.
 */
package com.pelrelio.widget.common.recycleview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 列表分割线，仅在当前子项无 tag 或与下一个子项 tag 相同时绘制
 */
public class CustomDividerItemDecoration extends RecyclerView.ItemDecoration {

    private static final int[] ATTRS = new int[]{
            android.R.attr.listDivider
    };

    private Drawable divider;
    private final Rect bounds = new Rect();
    private int orientation;

    public CustomDividerItemDecoration(Context context, int orientation) {
        final TypedArray a = context.obtainStyledAttributes(ATTRS);
        divider = a.getDrawable(0);
        a.recycle();
        setOrientation(orientation);
    }

    private void drawHorizontal(Canvas c, RecyclerView parent) {
        c.save();
        final int top;
        final int bottom;
        if (parent.getClipToPadding()) {
            top = parent.getPaddingTop();
            bottom = parent.getHeight() - parent.getPaddingBottom();
            c.clipRect(parent.getPaddingLeft(), top,
                    parent.getWidth() - parent.getPaddingRight(), bottom);
        } else {
            top = 0;
            bottom = parent.getHeight();
        }
        int count = parent.getChildCount();
        // Stopping at count - 1 means the last attached child never gets a divider, and child1 is
        // always a real child in this range.
        for (int i = 0; i < count - 1; i++) {
            View child = parent.getChildAt(i);
            Object tag1 = child.getTag();
            View child1 = parent.getChildAt(i + 1);
            Object tag2 = null;
            if (child1 != null) {
                tag2 = child1.getTag();
            }
            // Draw when the child is untagged or shares its tag with the next one. For example,
            // tags A, A, B draw a divider only after the first child.
            if (tag1 == null || tag1.equals(tag2)) {
                parent.getLayoutManager().getDecoratedBoundsWithMargins(child, bounds);
                // The divider occupies the right edge of the decorated bounds, inside the space
                // getItemOffsets reserved, and follows the child's translation during animations.
                final int right = bounds.right + Math.round(child.getTranslationX());
                final int left = right - divider.getIntrinsicWidth();
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
        }
        c.restore();
    }

    private void drawVertical(Canvas c, RecyclerView parent) {
        c.save();
        final int left;
        final int right;
        if (parent.getClipToPadding()) {
            left = parent.getPaddingLeft();
            right = parent.getWidth() - parent.getPaddingRight();
            c.clipRect(left, parent.getPaddingTop(), right,
                    parent.getHeight() - parent.getPaddingBottom());
        } else {
            left = 0;
            right = parent.getWidth();
        }
        int count = parent.getChildCount();
        // Same pairing as the horizontal pass: no divider after the last attached child, nor
        // between children whose tags differ when the first one has a tag.
        for (int i = 0; i < count - 1; i++) {
            View child = parent.getChildAt(i);
            Object tag1 = child.getTag();
            View child1 = parent.getChildAt(i + 1);
            Object tag2 = null;
            if (child1 != null) {
                tag2 = child1.getTag();
            }
            if (tag1 == null || tag1.equals(tag2)) {
                parent.getDecoratedBoundsWithMargins(child, bounds);
                // Bottom of the decorated bounds plus translation, so the divider sits in the
                // bottom offset reserved for this child and moves with it.
                final int bottom = bounds.bottom + Math.round(child.getTranslationY());
                final int top = bottom - divider.getIntrinsicHeight();
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
        }
        c.restore();
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (orientation == RecyclerView.VERTICAL) {
            // Space is reserved for every item whether or not a divider is drawn there, so spacing
            // stays the same across tag groups.
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // The horizontal pass calls into the layout manager, so drawing is skipped until one is
        // set.
        if (parent.getLayoutManager() == null) {
            return;
        }
        if (orientation == RecyclerView.VERTICAL) {
            drawVertical(c, parent);
        } else {
            drawHorizontal(c, parent);
        }
    }

    public void setOrientation(int orientation) {
        // Only HORIZONTAL and VERTICAL are accepted, and the constructor also goes through this
        // check.
        if (orientation != RecyclerView.HORIZONTAL && orientation != RecyclerView.VERTICAL) {
            throw new IllegalArgumentException(
                    "Invalid orientation. It should be either HORIZONTAL or VERTICAL");
        }
        this.orientation = orientation;
    }

}

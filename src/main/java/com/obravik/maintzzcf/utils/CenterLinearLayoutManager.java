/*
 * A LinearLayoutManager whose smooth scrolls bring the target item to the middle of the list
 * instead of just into view. Each smoothScrollToPosition call creates a new CenterSmoothScroller.
 * That scroller replaces the distance calculation so the item's center lands on the parent's
 * center, and it sets its own per-pixel scroll speed.
 */
package com.obravik.maintzzcf.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 居中功能的 linearLayoutManager
 */
public class CenterLinearLayoutManager extends LinearLayoutManager {
    public CenterLinearLayoutManager(Context context) {
        super(context);
    }

    public CenterLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public CenterLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int targetPosition) {
        // The RecyclerView.State argument is never read, so callers may pass a fresh State.
        RecyclerView.SmoothScroller smoothScroller = new CenterSmoothScroller(recyclerView.getContext());
        smoothScroller.setTargetPosition(targetPosition);
        startSmoothScroll(smoothScroller);
    }

    private static class CenterSmoothScroller extends LinearSmoothScroller {

        public CenterSmoothScroller(Context context) {
            super(context);
        }

        /**
         * 目标居中
         */
        @Override
        public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
            // Returns the gap between the box center and the view center. For example, with box
            // 0..1000 and view 100..300, the result is 500 - 200 = 300, which moves the view to
            // 400..600; snapPreference is ignored.
            return (boxStart + (boxEnd - boxStart) / 2) - (viewStart + (viewEnd - viewStart) / 2);
        }

        /**
         * Time per pixel in milliseconds scales inversely with density, so a 400-dpi screen gives
         * 0.25 ms per pixel, i.e. 100 ms per inch.
         */
        @Override
        protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
            // 每像素滚动耗时
            return 100f / displayMetrics.densityDpi;
        }
    }
}

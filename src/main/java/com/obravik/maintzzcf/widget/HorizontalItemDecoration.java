/*
 * Adds horizontal gaps between RecyclerView items. Inner items get half the space on each side, so
 * neighbours together make the full space. The first and last items get either zero or the full
 * space on their outer edge, depending on setLeftAndRight.
 */
package com.obravik.maintzzcf.widget;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Description RecyclerView水平间隔条目装饰类
 */
public class HorizontalItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * 每个横向平分的间隔
     */
    private int space;
    /**
     * 首尾是否靠近屏幕
     */
    private boolean setLeftAndRight = false;

    /**
     * This constructor converts space from dp to px and leaves setLeftAndRight false; the
     * three-argument constructor uses space as raw pixels.
     */
    public HorizontalItemDecoration(int space, Context context) {
        this.space = dip2px(space, context);
    }

    public HorizontalItemDecoration(int space, Context context, boolean setLeftAndRight) {
        this.space = space;
        this.setLeftAndRight = setLeftAndRight;
    }

    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int itemCount = parent.getAdapter().getItemCount();

        // With space 40 and five items, position 0 gets left 0 / right 20, middle items get 20 /
        // 20, and the last gets 20 / 0. With the flag set, the outer edges get 40. In a one-item
        // list the first branch wins.
        if (position == 0) {
            outRect.left = 0;
            if (setLeftAndRight) {
                outRect.left = space;
            }
            outRect.right = space / 2;
        } else if (position == (itemCount - 1)) {
            outRect.left = space / 2;
            outRect.right = 0;
            if (setLeftAndRight) {
                outRect.right = space;
            }
        } else {
            outRect.left = space / 2;
            outRect.right = space / 2;
        }
    }

    /**
     * dp转px
     *
     * @param dpValue dp值
     * @param context 上下文
     * @return px值
     */
    public int dip2px(final float dpValue, Context context) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to nearest, e.g. 15 dp at density 1.5 gives 22.5 +
        // 0.5 = 23 px.
        return (int) (dpValue * scale + 0.5f);
    }
}

// Stand-in for bm PhotoView (com.bm.library.PhotoView): an ImageView whose enable() turns on
// zooming. Here a double tap doubles the picture around the tapped point and the next one puts
// it back; a single tap is a click.
package com.bm.library;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

public class PhotoView extends ImageView {
    private static final float ZOOM = 2f;

    private GestureDetector detector;
    private boolean zoomed;

    public PhotoView(Context context) {
        super(context);
    }

    public void enable() {
        detector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (zoomed) {
                    zoomed = false;
                    setScaleType(ScaleType.FIT_CENTER);
                } else {
                    zoomIn(e.getX(), e.getY());
                }
                return true;
            }
        });
    }

    private void zoomIn(float x, float y) {
        Drawable drawable = getDrawable();
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        // Start from the fitted picture, then scale it around the tap.
        Matrix matrix = new Matrix();
        matrix.setRectToRect(
                new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                new RectF(0, 0, getWidth() - getPaddingLeft() - getPaddingRight(),
                        getHeight() - getPaddingTop() - getPaddingBottom()),
                Matrix.ScaleToFit.CENTER);
        matrix.postScale(ZOOM, ZOOM, x - getPaddingLeft(), y - getPaddingTop());
        setScaleType(ScaleType.MATRIX);
        setImageMatrix(matrix);
        zoomed = true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (detector == null) {
            return super.onTouchEvent(event);
        }
        detector.onTouchEvent(event);
        return true;
    }
}

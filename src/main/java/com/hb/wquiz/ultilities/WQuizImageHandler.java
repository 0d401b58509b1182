/*
 * Turns touch events on a map ImageView into changes to its image matrix. ImageTouchHandle keeps a
 * working matrix and a savedMatrix snapshot: each gesture start copies the current matrix into the
 * snapshot. Each ACTION_MOVE then rebuilds the working matrix from that snapshot plus the total
 * offset or scale since the start, so repeated moves never compound. The mode field tells
 * ACTION_MOVE whether to translate or to scale.
 */
package com.hb.wquiz.ultilities;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * Moves a map ImageView's image matrix: one finger drags it, two fingers pinch-zoom it about
 * their midpoint.
 */
public class WQuizImageHandler {

    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;

    private int mode = NONE;

    private Matrix matrix = new Matrix();
    private Matrix savedMatrix = new Matrix();

    private PointF start = new PointF();
    private PointF mid = new PointF();
    private float oldDist;

    /**
     * Always true, so the whole gesture comes here.
     */
    public boolean ImageTouchHandle(View v, MotionEvent event) {
        ImageView view = (ImageView) v;

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The gesture starts from the view's current matrix, keeping earlier moves. A drag
                // from (100,100) to (130,80) then adds a translation of (30,-20).
                matrix.set(view.getImageMatrix());
                savedMatrix.set(matrix);
                start.set(event.getX(), event.getY());
                mode = DRAG;
                break;
            // The second finger snapshots the matrix as dragged so far. The zoom centre is the
            // midpoint of pointers 0 and 1; fingers at y 100 and 200 on x 100 give a centre of
            // (100,150).
            case MotionEvent.ACTION_POINTER_DOWN:
                oldDist = spacing(event);
                savedMatrix.set(matrix);
                mid.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
                mode = ZOOM;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    matrix.set(savedMatrix);
                    matrix.postTranslate(event.getX() - start.x, event.getY() - start.y);
                } else if (mode == ZOOM) {
                    float newDist = spacing(event);
                    // Both spans above 0 keep the scale positive.
                    if (newDist > 0 && oldDist > 0) {
                        matrix.set(savedMatrix);
                        // The scale is the ratio of the two spans, so spans of 100 and then 200
                        // give a scale of 2 about the fixed midpoint.
                        float scale = newDist / oldDist;
                        matrix.postScale(scale, scale, mid.x, mid.y);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            // Lifting any finger sets mode to NONE, so later moves change nothing until a new
            // ACTION_DOWN or ACTION_POINTER_DOWN.
            case MotionEvent.ACTION_POINTER_UP:
                mode = NONE;
                break;
        }

        view.setImageMatrix(matrix);
        return true;
    }

    // Distance between the first two fingers.
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }
}

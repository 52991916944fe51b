// Stand-in for the multitouch library's rotation detector (not served by any registry): it tells
// its listener, on each move of two fingers, how far the line between them has turned.
package com.almeros.android.multitouch;

import android.content.Context;
import android.view.MotionEvent;

public class RotateGestureDetector {
    private final OnRotateGestureListener listener;
    private float lastAngle = Float.NaN;
    private float rotationDegreesDelta;

    public interface OnRotateGestureListener {
        boolean onRotate(RotateGestureDetector detector);
    }

    public static class SimpleOnRotateGestureListener implements OnRotateGestureListener {
        @Override
        public boolean onRotate(RotateGestureDetector detector) {
            return false;
        }
    }

    public RotateGestureDetector(Context context, OnRotateGestureListener listener) {
        this.listener = listener;
    }

    public boolean onTouchEvent(MotionEvent event) {
        if (event.getPointerCount() != 2 || event.getActionMasked() == MotionEvent.ACTION_POINTER_UP) {
            lastAngle = Float.NaN;
            return false;
        }
        float angle = angle(event);
        boolean handled = false;
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && !Float.isNaN(lastAngle)) {
            rotationDegreesDelta = angle - lastAngle;
            // the shorter way round: in (-180, 180]
            if (rotationDegreesDelta > 180) rotationDegreesDelta -= 360;
            if (rotationDegreesDelta <= -180) rotationDegreesDelta += 360;
            handled = listener.onRotate(this);
        }
        lastAngle = angle;
        return handled;
    }

    /** The change, since the last move, of the line between the fingers; counter-clockwise is positive. */
    public float getRotationDegreesDelta() {
        return rotationDegreesDelta;
    }

    /** The line's angle, counter-clockwise on the screen, whose y axis points down. */
    private static float angle(MotionEvent event) {
        return (float) Math.toDegrees(Math.atan2(event.getY(0) - event.getY(1), event.getX(1) - event.getX(0)));
    }
}

package com.velmerel.utils.customviews;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Turns a fling into one of four directions and hands it to onSwipe. The direction is the axis
 * along which the finger moved further: a fling that goes 200 px right and 50 px down is "right".
 */
public class OnSwipeListener extends GestureDetector.SimpleOnGestureListener {

    public enum Direction {
        up,
        down,
        left,
        right;

        /**
         * Screen coordinates grow downwards, so a positive dy is a downward move.
         */
        static Direction fromDelta(float dx, float dy) {
            if (Math.abs(dx) > Math.abs(dy)) {
                return dx > 0 ? right : left;
            }
            return dy > 0 ? down : up;
        }
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // The start event can be missing when the gesture began outside the watched view.
        if (e1 == null || e2 == null) {
            return false;
        }
        return onSwipe(Direction.fromDelta(e2.getX() - e1.getX(), e2.getY() - e1.getY()));
    }

    /**
     * Returns true when the swipe was handled. The default handles nothing.
     */
    public boolean onSwipe(Direction direction) {
        return false;
    }
}

/*
 * ScrollView that intercepts touches only while the gesture is mostly vertical, leaving horizontal
 * drags to its children. A gesture detector sets the shared canScroll flag during scrolling, and
 * the flag is reset when the finger lifts.
 */
package com.fenlezo.android.tuan800.ui.extendsview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

public class OverrideScrollView extends ScrollView {

    private boolean canScroll;

    private GestureDetector mGestureDetector;

    private View.OnTouchListener mGestureListener;

    public OverrideScrollView(Context context) {
        super(context);
        init();
    }

    public OverrideScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mGestureDetector = new GestureDetector(new YScrollDetector());
        canScroll = true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        // Lifting the finger re-arms the direction check for the next gesture.
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            canScroll = true;
        }

        // Because && short-circuits, the detector sees an event only when ScrollView itself would
        // intercept it.
        return super.onInterceptTouchEvent(ev) && mGestureDetector.onTouchEvent(ev);
    }

    private class YScrollDetector extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Once false, the flag stays false until ACTION_UP. A step with distanceX 10 and
            // distanceY 4 sets it false, and later vertical steps in the same gesture do not
            // restore it.
            if (canScroll) {
                if (Math.abs(distanceY) >= Math.abs(distanceX)) {
                    canScroll = true;
                } else {
                    canScroll = false;
                }
            }
            return canScroll;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return super.onDown(e);
        }

    }

}

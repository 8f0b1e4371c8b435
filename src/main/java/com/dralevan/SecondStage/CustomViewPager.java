/*
 * Turns edge swipes past the first or last page into callbacks for this pager. This only happens
 * while setDisableScroll(true) is in effect. A drag is tracked only if it starts within 30% of the
 * screen width from either side, with the width read from the "screenWidth" preference (default
 * 720). On the first page a rightward move fires onSwipeOutLeft, and on the last page a leftward
 * move fires onSwipeOutRight. Apart from ignored drags, the superclass still decides whether to
 * intercept.
 */
package com.dralevan.SecondStage;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import unnamed.R;
import unnamed.AppUtils;

public class CustomViewPager extends ViewPager {
    /**
     * When true, onInterceptTouchEvent runs the edge-drag tracking; the pager's own intercept
     * logic still runs either way.
     */
    boolean scrollDisabled = false;
    SwipeOutListener swipeOutListener;
    /**
     * X where the current tracked drag began, or -1 when the drag started mid-screen or has
     * already fired a callback.
     */
    float dragStartX;
    String layout;

    @SuppressWarnings("unused")
    public CustomViewPager(Context context) {
        super(context);
    }

    @SuppressWarnings("unused")
    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void fireSwipeOutLeft() {
        if(swipeOutListener != null) {
            swipeOutListener.onSwipeOutLeft();
        }
    }

    private void fireSwipeOutRight() {
        if(swipeOutListener != null) {
            swipeOutListener.onSwipeOutRight();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        SharedPreferences settings = getContext().getSharedPreferences(getContext().getString(R.string.KEY), 0);
        if(scrollDisabled) {
            final float x = ev.getX();
            switch(ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    AppUtils.trackEvent("onInterceptTouchEvent", "ACTION_DOWN");
                    // Only drags that start in the outer 30% of either side are tracked; -1 marks an ignored drag
                    if(x < (settings.getInt("screenWidth", 720) * 0.3) || x > (settings.getInt("screenWidth", 720) * 0.7)) {
                        // With the default width 720 the bounds are 216 and 504, so a down at
                        // x=100 is tracked and one at x=400 is not.
                        dragStartX = x;
                    } else {
                        dragStartX = -1;
                    }
                    AppUtils.trackEvent("mStartDragX", "" + dragStartX);

                    break;
                case MotionEvent.ACTION_MOVE:
                    // Returning false for an ignored drag skips the superclass entirely, so the
                    // pager does not intercept this move.
                    if(dragStartX == -1) {
                        return false;
                    }
                    // Moving right on page 0, such as a start of 100 and a current x of 150, fires
                    // the left callback. Moving left on the last page fires the right one.
                    // Resetting to -1 makes each drag fire at most once.
                    if(dragStartX < x && getCurrentItem() == 0) {
                        fireSwipeOutLeft();
                        dragStartX = -1;
                    } else if(dragStartX > x && getCurrentItem() == getAdapter().getCount() - 1) {
                        fireSwipeOutRight();
                        dragStartX = -1;
                    }
                    break;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    public void setDisableScroll(boolean disable) {
        scrollDisabled = disable;
    }

    @SuppressWarnings("unused")
    public void setLayout(String layout) {
        this.layout = layout;
    }

    public void setOnSwipeOutListener(SwipeOutListener listener) {
        swipeOutListener = listener;
    }

    public interface SwipeOutListener {
        void onSwipeOutLeft();

        void onSwipeOutRight();
    }
}

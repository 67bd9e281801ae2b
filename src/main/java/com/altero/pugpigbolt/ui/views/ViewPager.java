/*
 * Extends the support ViewPager with a switch that stops it reacting to touches, and with swipe
 * reporting. A page-change listener added in the constructor tracks whether a drag is under way
 * and the page it started from. onPageSelected compares each newly selected page with that page
 * and calls the SwipeListener with the direction. Page changes made without a drag, such as
 * setCurrentItem, are not reported.
 */
package com.altero.pugpigbolt.ui.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose paging can be turned off and that reports pages changed by a user's swipe.
 */
public class ViewPager extends androidx.viewpager.widget.ViewPager {

    public interface SwipeListener {
        /** Swiped towards a later page. */
        void onPageSwipeLeft(int from, int to);

        /** Swiped towards an earlier page. */
        void onPageSwipeRight(int from, int to);
    }

    private boolean scrollingEnabled = true;
    private SwipeListener swipeListener;
    /**
     * Set on the first DRAGGING state and cleared only at IDLE, so a settle after the finger lifts
     * still counts as the user's swipe.
     */
    private boolean dragging;
    private int fromPage;

    public ViewPager(Context context) {
        this(context, null);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == SCROLL_STATE_DRAGGING && !dragging) {
                    dragging = true;
                    // The page at the start of the drag; onPageSelected moves it on with each
                    // change.
                    fromPage = getCurrentItem();
                } else if (state == SCROLL_STATE_IDLE) {
                    dragging = false;
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Example: a drag from page 2 that selects page 3 reports onPageSwipeLeft(2, 3);
                // selecting page 2 again reports nothing.
                if (dragging && swipeListener != null && position != fromPage) {
                    if (position > fromPage) {
                        swipeListener.onPageSwipeLeft(fromPage, position);
                    } else {
                        swipeListener.onPageSwipeRight(fromPage, position);
                    }
                }
                // Updated even when nothing is reported, so a further change before IDLE is
                // measured from the page just reached.
                fromPage = position;
            }
        });
    }

    public void setSwipeListener(SwipeListener listener) {
        swipeListener = listener;
    }

    public void setScrollingEnabled(boolean enabled) {
        scrollingEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // With scrolling off, touches are neither taken from the children nor handled here, so the
        // children still receive them.
        return scrollingEnabled && super.onInterceptTouchEvent(event);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return scrollingEnabled && super.onTouchEvent(event);
    }
}

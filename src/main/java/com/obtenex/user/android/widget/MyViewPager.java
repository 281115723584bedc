/*
 * A ViewPager that, while showing page index 1, asks its parent not to intercept touch events, so
 * its own swipes on that page are not taken over by an enclosing scrolling view.
 */
package com.obtenex.user.android.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Description: 当前页为第二页时，禁止父控件拦截触摸事件
 */
public class MyViewPager extends ViewPager {
    public MyViewPager(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(final MotionEvent ev) {
        // Only page index 1 makes the request; on index 0 or index 2 and above the parent may
        // still intercept as usual.
        if (getCurrentItem() != 0) {
            if (getCurrentItem() == 1) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent ev) {
        if (getCurrentItem() != 0) {
            if (getCurrentItem() == 1) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Dispatch runs before the intercept and touch handlers, so the parent gets the request before
     * the event reaches them.
     */
    @Override
    public boolean dispatchTouchEvent(final MotionEvent ev) {
        if (getCurrentItem() != 0) {
            if (getCurrentItem() == 1) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}

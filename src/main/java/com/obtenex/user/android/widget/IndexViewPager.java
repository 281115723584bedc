/*
 * A ViewPager whose finger swiping can be switched off: when scanScroll is false, both touch
 * handlers report every event as unhandled, so pages change only through setCurrentItem calls.
 */
package com.obtenex.user.android.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * setScanScroll(false) 后不能用手指滑动翻页，只能由 TabPageIndicator 或代码切换页面。
 */
public class IndexViewPager extends ViewPager {

	private boolean scanScroll = true;

	public IndexViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScanScroll(boolean scanScroll) {
		this.scanScroll = scanScroll;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Short-circuit: when the flag is false the superclass never sees the event, so no drag
		// starts and child views keep their own touches.
		return scanScroll && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return scanScroll && super.onTouchEvent(ev);
	}
}

/*
 * Declares the two-argument constructor that layout inflation uses and adds nothing else to
 * FragmentTabHost.
 */
package com.obtenex.user.android.widget;

import android.content.Context;
import android.support.v4.app.FragmentTabHost;
import android.util.AttributeSet;

/**
 * 首页底部的选项卡（android:id/tabhost），用法同 FragmentTabHost。
 */
public class MyFragmentTabHost extends FragmentTabHost {

	public MyFragmentTabHost(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

/*
 * Adds a context-only constructor that passes null attributes to the parent class.
 */
package com.tortaren.view;

import android.content.Context;

/**
 * 文章里的图片 ViewPager（即 com.obtenex.user.android.widget.MyViewPager，可在代码中创建）。
 */
public class MyViewPager extends com.obtenex.user.android.widget.MyViewPager {

	public MyViewPager(Context context) {
		super(context, null);
	}
}

/*
 * Only adds a one-argument constructor, so the indicator can be created from code.
 */
package com.tortaren.view;

import android.content.Context;

/**
 * 文章图片下方的圆点指示器（即 com.viewpagerindicator.CirclePageIndicator，可在代码中创建）。
 */
public class CirclePageIndicator extends com.viewpagerindicator.CirclePageIndicator {

	public CirclePageIndicator(Context context) {
		super(context);
	}
}

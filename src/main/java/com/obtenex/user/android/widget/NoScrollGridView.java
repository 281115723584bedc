/*
 * A GridView that always measures with an AT_MOST height of Integer.MAX_VALUE >> 2, the largest
 * size a MeasureSpec can carry in its 30 size bits. As a result the grid takes the full height of
 * all its rows.
 */
package com.obtenex.user.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 放在列表行或 ScrollView 里的 GridView：按全部内容的高度测量，自己不滚动。
 */
public class NoScrollGridView extends GridView {

	public NoScrollGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}

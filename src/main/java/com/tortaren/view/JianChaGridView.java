/*
 * Inherits NoScrollGridView's full-height measuring unchanged; only the class name differs.
 */
package com.tortaren.view;

import android.content.Context;
import android.util.AttributeSet;

import com.obtenex.user.android.widget.NoScrollGridView;

/**
 * 检查详情列表行里的图片格子，按全部内容的高度测量（同 NoScrollGridView）。
 */
public class JianChaGridView extends NoScrollGridView {

	public JianChaGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

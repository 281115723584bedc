/*
 * A sticky-header list that owns a RefreshHeaderFooter built over its inner ListView and hands it
 * out through refresh() for the Host interface.
 */
package com.obtenex.user.android.widget;

import android.content.Context;
import android.util.AttributeSet;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * 带悬停分组头的列表，加上下拉刷新的头部和加载更多的底部（见 RefreshHeaderFooter，加在内部的 ListView 上）。
 * 头部总占第一行，所以 onItemClick 的 position - 1 才是 adapter 的位置。
 */
public class CustomListView extends StickyListHeadersListView implements RefreshHeaderFooter.Host {

	private final RefreshHeaderFooter refresh;

	public CustomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The inner ListView from getWrappedList exists once super returns, so the helper can
		// attach to it here.
		refresh = new RefreshHeaderFooter(this, getWrappedList());
	}

	@Override
	public RefreshHeaderFooter refresh() {
		return refresh;
	}
}

/*
 * A sticky-header list that hands itself to RefreshHeaderFooter as host, so the touch and scroll
 * listeners are set on this wrapper. The header and footer rows go onto the inner ListView
 * returned by getWrappedList.
 */
package com.obtenex.user.android.widget;

import android.content.Context;
import android.util.AttributeSet;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * 带悬停分组头、能上拉加载更多（也可下拉刷新）的列表（见 RefreshHeaderFooter，加在内部的 ListView 上）。
 * setCanLoadMore / setAutoLoadMore 会结束"正在加载"的状态，调用者不必再调 onLoadMoreComplete。
 */
public class MyCustomStickyHeaderListView extends StickyListHeadersListView implements RefreshHeaderFooter.Host {

	public interface OnLoadMoreListener extends RefreshHeaderFooter.LoadMore {
	}

	private final RefreshHeaderFooter refresh;

	public MyCustomStickyHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		refresh = new RefreshHeaderFooter(this, getWrappedList());
	}

	@Override
	public RefreshHeaderFooter refresh() {
		return refresh;
	}
}

/*
 * A plain ListView that passes itself to RefreshHeaderFooter as both host and list. The helper
 * adds the pull-to-refresh header and load-more footer rows and becomes the list's touch and
 * scroll listener. Every refresh method comes from the Host default methods.
 */
package com.obtenex.user.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 下拉刷新、上拉加载更多的 ListView（头部、底部和方法都在 RefreshHeaderFooter）。
 * 头部总占第一行，所以 onItemClick 的 position - 1 才是 adapter 的位置。
 */
public class MyCustomListView extends ListView implements RefreshHeaderFooter.Host {

	public interface OnRefreshListener extends RefreshHeaderFooter.Refresh {
	}

	public interface OnLoadMoreListener extends RefreshHeaderFooter.LoadMore {
	}

	private final RefreshHeaderFooter refresh;

	public MyCustomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		refresh = new RefreshHeaderFooter(this, this);
	}

	@Override
	public RefreshHeaderFooter refresh() {
		return refresh;
	}
}

/*
 * A SwipeMenuListView that passes itself to RefreshHeaderFooter as both host and list, so the
 * header and footer become its own header and footer rows. The helper also takes over its touch
 * and scroll listeners. Refresh and load-more methods come from the Host defaults.
 */
package com.obtenex.user.android.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.baoyz.swipemenulistview.SwipeMenuListView;

/**
 * 左滑出菜单（SwipeMenuListView）并能下拉刷新、上拉加载更多的列表（头部、底部和方法都在 RefreshHeaderFooter）。
 * 头部总占第一行：onItemClick 用 position - 1，菜单回调的 position 则已是 adapter 的位置。
 */
public class MyRefreshAndSwipteListView extends SwipeMenuListView implements RefreshHeaderFooter.Host {

	public interface OnRefreshListener extends RefreshHeaderFooter.Refresh {
	}

	public interface OnLoadMoreListener extends RefreshHeaderFooter.LoadMore {
	}

	private final RefreshHeaderFooter refresh;

	public MyRefreshAndSwipteListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		refresh = new RefreshHeaderFooter(this, this);
	}

	@Override
	public RefreshHeaderFooter refresh() {
		return refresh;
	}
}

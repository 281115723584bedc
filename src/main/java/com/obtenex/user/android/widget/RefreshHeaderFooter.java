/*
 * Runs a state machine for the header. DONE hides it with a negative top padding equal to its
 * height, PULL and RELEASE reveal it as the finger drags, and REFRESHING holds it fully open until
 * onRefreshComplete. The footer is driven separately: loading, waitForUser, canLoadMore and
 * autoLoadMore decide in onScroll whether reaching the end calls loadMore. Each change to those
 * flags ends in updateFooter, so the label and spinner always match them.
 */
package com.obtenex.user.android.widget;

import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.obtenex.user.android.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 下拉刷新的头部（R.layout.head）和加载更多的底部（R.layout.listfooter_more），
 * MyCustomListView、MyRefreshAndSwipteListView、CustomListView、MyCustomStickyHeaderListView 共用。
 * 头部总是列表的第一个 header 行（即使不能刷新，此时高度为 0），所以 item 的位置 = adapter 位置 + 1。
 * 它是列表的 OnTouchListener（下拉）和 OnScrollListener（滚到底部时自动加载更多）；
 * 列表实现 Host 得到共同的方法。
 */
class RefreshHeaderFooter implements View.OnTouchListener, AbsListView.OnScrollListener {

	interface Refresh {
		void onRefresh();
	}

	interface LoadMore {
		void onLoadMore();
	}

	/** 四个列表共同的方法；列表只需交出自己的 RefreshHeaderFooter。 */
	interface Host {
		RefreshHeaderFooter refresh();

		void setOnTouchListener(View.OnTouchListener l);

		void setOnScrollListener(AbsListView.OnScrollListener l);

		default void setOnRefreshListener(Refresh l) {
			refresh().refreshListener = l;
		}

		default void setOnLoadListener(LoadMore l) {
			refresh().loadListener = l;
		}

		default void onRefreshComplete() {
			refresh().onRefreshComplete();
		}

		default void onLoadMoreComplete() {
			refresh().onLoadMoreComplete();
		}

		default void setCanRefresh(boolean canRefresh) {
			refresh().canRefresh = canRefresh;
		}

		default void setCanLoadMore(boolean canLoadMore) {
			refresh().setCanLoadMore(canLoadMore);
		}

		default void setAutoLoadMore(boolean autoLoadMore) {
			refresh().setAutoLoadMore(autoLoadMore);
		}

		default void setFooterDividerEnabled(boolean enabled) {
			refresh().list.setFooterDividersEnabled(enabled);
		}
	}

	/**
	 * Header states. setState derives the arrow, the spinner and the tip text from the state
	 * alone.
	 */
	private static final int DONE = 0, PULL = 1, RELEASE = 2, REFRESHING = 3;
	/** 手指移动距离与头部露出高度之比 */
	private static final int RATIO = 3;

	private final ListView list;
	private final View head, arrow, headProgress, footer, footProgress;
	private final TextView tips, lastUpdated, more;
	/**
	 * Natural header height, measured once before the header is attached; it also serves as the
	 * hidden offset.
	 */
	private final int headHeight;
	private int state;
	/**
	 * Y of the touch where the pull began, or -1 while no pull is being tracked.
	 */
	private float startY = -1;
	private boolean canLoadMore, autoLoadMore, loading;
	/** 加载更多之后，到页面再 setCanLoadMore（新的一页到了）或用户再滚动之前，不再自动加载（失败时不一再请求） */
	private boolean waitForUser;
	private boolean canRefresh;
	private Refresh refreshListener;
	private LoadMore loadListener;

	/**
	 * @param list 加头部、底部的 ListView：列表本身，或 StickyListHeadersListView 内部的 ListView
	 *             （它的 addHeaderView 等也只是转给这个 ListView）
	 */
	RefreshHeaderFooter(Host host, ListView list) {
		this.list = list;
		// A view holds a single touch listener and a single scroll listener, so these
		// registrations replace any set earlier on the host.
		host.setOnTouchListener(this);
		host.setOnScrollListener(this);
		LayoutInflater inflater = LayoutInflater.from(list.getContext());
		head = inflater.inflate(R.layout.head, list, false);
		arrow = head.findViewById(R.id.head_arrowImageView);
		headProgress = head.findViewById(R.id.head_progressBar);
		tips = (TextView) head.findViewById(R.id.head_tipsTextView);
		lastUpdated = (TextView) head.findViewById(R.id.head_lastUpdatedTextView);
		// Both specs are 0-size UNSPECIFIED, so the header measures at its wrap size with no
		// parent limits.
		head.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		headHeight = head.getMeasuredHeight();
		// Starts hidden: a top padding of -headHeight pushes the header content up by its own
		// height, so the row shows with zero visible height.
		setState(DONE, -headHeight);
		stamp();
		// Passing false as isSelectable keeps the header row from being clicked or selected.
		list.addHeaderView(head, null, false);
		list.setHeaderDividersEnabled(false);

		footer = inflater.inflate(R.layout.listfooter_more, list, false);
		more = (TextView) footer.findViewById(R.id.load_more);
		footProgress = footer.findViewById(R.id.pull_to_refresh_progress);
		footer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap while a load is running is ignored, so the same page is not requested
				// twice.
				if (!loading && loadListener != null) {
					loadMore();
				}
			}
		});
		// The footer is only inflated here; it joins the list when setCanLoadMore(true) is called.
		updateFooter();
	}

	private void setState(int s, int top) {
		state = s;
		arrow.setVisibility(s == PULL || s == RELEASE ? View.VISIBLE : View.GONE);
		arrow.setRotation(s == RELEASE ? 180 : 0);
		headProgress.setVisibility(s == REFRESHING ? View.VISIBLE : View.GONE);
		tips.setText(s == RELEASE ? R.string.p2refresh_release_refresh
				: s == REFRESHING ? R.string.p2refresh_doing_head_refresh : R.string.p2refresh_pull_to_refresh);
		// The top padding sets how much of the header shows. -headHeight hides it, 0 shows it
		// fully, and positive values stretch it past its natural height.
		head.setPadding(0, top, 0, 0);
	}

	private void stamp() {
		lastUpdated.setText(list.getContext().getString(R.string.p2refresh_refresh_lasttime)
				+ new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
	}

	@Override
	public boolean onTouch(View v, MotionEvent e) {
		// With refresh disabled or a refresh already running, touches pass straight through and
		// the header stays as it is.
		if (!canRefresh || state == REFRESHING) {
			return false;
		}
		int action = e.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			// Each new gesture forgets any earlier start point.
			startY = -1;
		}
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			// Only a real lift past the threshold starts a refresh. A cancel, or lifting while
			// still in PULL, snaps the header back.
			if (state == RELEASE && action == MotionEvent.ACTION_UP) {
				setState(REFRESHING, 0);
				refreshListener.onRefresh();
			} else {
				setState(DONE, -headHeight);
			}
			startY = -1;
		} else if (startY < 0) {
			// 只有列表在最顶部时才开始记录下拉
			if (list.getFirstVisiblePosition() == 0) {
				// While the list is scrolled down, startY stays -1 and each move retries this
				// check, so a pull can begin mid-gesture once the top row is reached.
				startY = e.getY();
			}
		} else {
			// Dividing by RATIO adds resistance. With headHeight 80, a 300 px drag gives dy 100,
			// which is RELEASE with padding 20. A 150 px drag gives dy 50, which is PULL with
			// padding -30.
			int dy = (int) (e.getY() - startY) / RATIO;
			setState(dy >= headHeight ? RELEASE : dy > 0 ? PULL : DONE, Math.max(dy, 0) - headHeight);
		}
		// Always false, so the list itself still receives every event and scrolls with it.
		return false;
	}

	void onRefreshComplete() {
		setState(DONE, -headHeight);
		stamp();
	}

	void setCanLoadMore(boolean b) {
		canLoadMore = b;
		// A fresh page state clears waitForUser, so automatic loading may fire again at once.
		waitForUser = false;
		// Removing first keeps the footer from being added twice when setCanLoadMore(true) is
		// repeated.
		list.removeFooterView(footer);
		if (b) {
			list.addFooterView(footer, null, false);
		}
		onLoadMoreComplete();
	}

	void setAutoLoadMore(boolean b) {
		autoLoadMore = b;
		onLoadMoreComplete();
	}

	void onLoadMoreComplete() {
		loading = false;
		updateFooter();
	}

	private void loadMore() {
		loading = true;
		// Both flags are set before the listener runs, so even a synchronous onLoadMoreComplete
		// leaves waitForUser blocking an immediate repeat.
		waitForUser = true;
		updateFooter();
		loadListener.onLoadMore();
	}

	private void updateFooter() {
		footProgress.setVisibility(loading ? View.VISIBLE : View.GONE);
		more.setText(loading ? R.string.p2refresh_doing_end_refresh
				: autoLoadMore ? R.string.p2refresh_end_load_more : R.string.p2refresh_end_click_load_more);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// 底部（最后一行）露出来时自动加载更多
		if (canLoadMore && autoLoadMore && !loading && !waitForUser && loadListener != null
				&& firstVisibleItem + visibleItemCount >= totalItemCount) {
			loadMore();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 用户用手指滚动后可以再自动加载：滚到底部时，或停下时底部已露出来（已在底部再往上拖）
		if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
			waitForUser = false;
		} else if (scrollState == SCROLL_STATE_IDLE) {
			// Repeats the bottom check with the current positions, because onScroll may not be
			// called again when the list comes to rest already at the end.
			onScroll(view, view.getFirstVisiblePosition(), view.getChildCount(), view.getCount());
		}
	}
}

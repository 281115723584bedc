// Stand-in for SwipeMenuListView (not served by any registry): a list row made of the adapter's
// view and, to its right, the menu boxes that a swipe to the left slides into view.
package com.baoyz.swipemenulistview;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class SwipeMenuLayout extends ViewGroup {
	View content;
	final LinearLayout menu;
	/** Adapter position of the row (no header offset). */
	int position;
	/** How far the row is slid to the left, 0..menu width. */
	int offset;
	private ValueAnimator animator;

	SwipeMenuLayout(View content, SwipeMenu swipeMenu, final SwipeMenuListView list) {
		super(content.getContext());
		this.content = content;
		menu = new LinearLayout(getContext());
		for (int i = 0; i < swipeMenu.items.size(); i++) {
			SwipeMenuItem item = swipeMenu.items.get(i);
			ImageView box = new ImageView(getContext());
			box.setBackground(item.background);
			box.setImageResource(item.icon);
			box.setScaleType(ImageView.ScaleType.CENTER);
			final int index = i;
			box.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					list.onMenuItemClick(SwipeMenuLayout.this, index);
				}
			});
			menu.addView(box, new LinearLayout.LayoutParams(item.width, LayoutParams.MATCH_PARENT));
		}
		addView(content);
		addView(menu);
	}

	void setContent(View view) {
		if (view != content) {
			removeView(content);
			content = view;
			addView(view, 0);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		content.measure(widthMeasureSpec, heightMeasureSpec);
		menu.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(content.getMeasuredHeight(), MeasureSpec.EXACTLY));
		setMeasuredDimension(content.getMeasuredWidth(), content.getMeasuredHeight());
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		place();
	}

	private void place() {
		int w = getWidth(), h = getHeight();
		content.layout(-offset, 0, w - offset, h);
		menu.layout(w - offset, 0, w - offset + menu.getMeasuredWidth(), h);
	}

	int menuWidth() {
		return menu.getMeasuredWidth();
	}

	void setOffset(int x) {
		offset = Math.max(0, Math.min(x, menuWidth()));
		place();
	}

	void reset() {
		if (animator != null) {
			animator.cancel();
		}
		setOffset(0);
	}

	void smoothOpenMenu() {
		smoothTo(menuWidth());
	}

	public void smoothCloseMenu() {
		smoothTo(0);
	}

	private void smoothTo(int target) {
		if (animator != null) {
			animator.cancel();
		}
		animator = ValueAnimator.ofInt(offset, target).setDuration(200);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator a) {
				setOffset((Integer) a.getAnimatedValue());
			}
		});
		animator.start();
	}
}

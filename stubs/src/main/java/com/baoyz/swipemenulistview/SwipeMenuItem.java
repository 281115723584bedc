// Stand-in for SwipeMenuListView (not served by any registry): one box of a swipe menu
// (background, icon and width as the creator sets them).
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class SwipeMenuItem {
	Drawable background;
	int icon;
	int width;

	public SwipeMenuItem(Context context) {
	}

	public void setBackground(Drawable background) {
		this.background = background;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}

	public void setWidth(int width) {
		this.width = width;
	}
}

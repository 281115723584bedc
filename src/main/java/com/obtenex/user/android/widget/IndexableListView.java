/*
 * Draws an index strip along the right edge of a ListView whose adapter is a SectionIndexer, and
 * turns touches on that strip into jumps to a section. The touching field links the two paths:
 * onTouchEvent sets it from the finger's Y position and calls invalidate, and dispatchDraw then
 * shades the strip and shows the touched label enlarged in the center. With the strip off, or with
 * an adapter that is not a SectionIndexer, sections() returns null and both methods fall back to
 * plain ListView behavior.
 */
package com.obtenex.user.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.SectionIndexer;

/**
 * setFastScrollEnabled(true) 后在右侧画出 adapter（SectionIndexer）的分组字母条，
 * 按下或滑动到某个字母时跳到 getPositionForSection 给出的位置；手指下的字母放大显示在中间。
 */
public class IndexableListView extends ListView {

	private boolean indexBar;
	/**
	 * Index of the section under the finger, or -1 while the strip is not being touched.
	 */
	private int touching = -1;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float barWidth;

	public IndexableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float sp = getResources().getDisplayMetrics().scaledDensity;
		// Strip width and label size follow the user's font scale: at scaledDensity 2 the strip is
		// 40 px wide and labels are 22 px.
		barWidth = 20 * sp;
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(11 * sp);
	}

	@Override
	public void setFastScrollEnabled(boolean enabled) {
		// Does not call super, so the platform fast-scroll thumb is never turned on; the flag only
		// controls this strip.
		indexBar = enabled;
		invalidate();
	}

	private Object[] sections() {
		return indexBar && getAdapter() instanceof SectionIndexer ? ((SectionIndexer) getAdapter()).getSections() : null;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		Object[] s = sections();
		if (s == null || s.length == 0) {
			return;
		}
		// Each section gets an equal slice of the height: 780 px and 26 sections give h = 30.
		// Labels are centered horizontally in the strip.
		float h = (float) getHeight() / s.length, x = getWidth() - barWidth / 2, size = paint.getTextSize();
		if (touching >= 0) {
			paint.setColor(0x40000000);
			canvas.drawRect(getWidth() - barWidth, 0, getWidth(), getHeight(), paint);
			canvas.drawRect(getWidth() / 2f - 3 * size, getHeight() / 2f - 3 * size, getWidth() / 2f + 3 * size,
					getHeight() / 2f + 3 * size, paint);
			paint.setColor(Color.WHITE);
			// The overlay letter is drawn at four times the base size, and the size is then
			// restored so the strip labels below use the normal size.
			paint.setTextSize(4 * size);
			canvas.drawText(s[touching].toString(), getWidth() / 2f, getHeight() / 2f + 1.5f * size, paint);
			paint.setTextSize(size);
		}
		paint.setColor(Color.DKGRAY);
		for (int i = 0; i < s.length; i++) {
			// Baseline is the slice's center plus half the text size, which roughly centers the
			// glyph vertically in slice i.
			canvas.drawText(s[i].toString(), x, h * i + (h + size) / 2, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		Object[] s = sections();
		int action = ev.getActionMasked();
		// A gesture is taken over only if it starts with a down inside the strip. Once touching is
		// set, later moves anywhere in the view stay with the strip until up or cancel.
		if (s == null || s.length == 0
				|| touching < 0 && (action != MotionEvent.ACTION_DOWN || ev.getX() < getWidth() - barWidth)) {
			return super.onTouchEvent(ev);
		}
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			touching = -1;
		} else {
			// Maps Y to a section and clamps it, since a drag can run past the view: y = -5 gives
			// 0, and y equal to the height with 26 sections gives 26, clamped to 25.
			touching = Math.max(0, Math.min(s.length - 1, (int) (ev.getY() * s.length / getHeight())));
			setSelection(((SectionIndexer) getAdapter()).getPositionForSection(touching));
		}
		invalidate();
		return true;
	}
}

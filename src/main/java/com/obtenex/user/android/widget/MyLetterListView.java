/*
 * A vertical strip of 27 one-character labels that reports which one the finger is on.
 * onTouchEvent maps Y to an index, stores it in choose and calls the listener only when the index
 * changes. onDraw highlights that index. Up or cancel clears both the choice and the background.
 */
package com.obtenex.user.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.obtenex.user.android.R;

/**
 * 联系人列表右侧的字母条（#、A–Z）：手指按下或滑动到哪个字母就把它报给监听者。
 */
public class MyLetterListView extends View {

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}

	private static final String LETTERS = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";

	private OnTouchingLetterChangedListener listener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Highlighted index into LETTERS, or -1 while nothing is touched.
	 */
	private int choose = -1;

	public MyLetterListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Each label gets an equal slice: a 540 px tall view gives each of the 27 labels 20 px.
		float h = (float) getHeight() / LETTERS.length();
		for (int i = 0; i < LETTERS.length(); i++) {
			paint.setColor(i == choose ? Color.rgb(0x2E, 0x9E, 0x8F) : Color.DKGRAY);
			canvas.drawText(LETTERS.substring(i, i + 1), getWidth() / 2f, h * i + (h + paint.getTextSize()) / 2, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			choose = -1;
			setBackground(null);
		} else {
			setBackgroundResource(R.drawable.sidebar_background);
			// Clamped because a drag that leaves the view's bounds still reaches it. A y beyond
			// the height maps to the last label, and a negative y maps to the first.
			int i = Math.max(0, Math.min(LETTERS.length() - 1, (int) (event.getY() * LETTERS.length() / getHeight())));
			// Repeated move events within the same slice do not call the listener again.
			if (i != choose) {
				choose = i;
				listener.onTouchingLetterChanged(LETTERS.substring(i, i + 1));
			}
		}
		invalidate();
		return true;
	}
}

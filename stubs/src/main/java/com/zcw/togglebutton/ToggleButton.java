// Stand-in for zcw's ToggleButton (no registry serves it): an on/off switch drawn as a green
// (on) or grey (off) track with a white knob. A click flips it; toggleOn/toggleOff set it. Every
// change, including toggleOn/toggleOff, is reported to OnToggleChanged.
package com.zcw.togglebutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class ToggleButton extends View {
	public interface OnToggleChanged {
		void onToggle(boolean on);
	}

	private static final int ON_COLOR = Color.rgb(76, 200, 100), OFF_COLOR = Color.rgb(180, 180, 180);
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();
	private boolean on;
	private OnToggleChanged listener;

	public ToggleButton(Context context) {
		this(context, null);
	}

	public ToggleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}

	public void setOnToggleChanged(OnToggleChanged listener) {
		this.listener = listener;
	}

	public void toggleOn() {
		set(true);
	}

	public void toggleOff() {
		set(false);
	}

	private void set(boolean value) {
		on = value;
		invalidate();
		if (listener != null) {
			listener.onToggle(on);
		}
	}

	@Override
	public boolean performClick() {
		set(!on);
		return super.performClick();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float dp = getResources().getDisplayMetrics().density;
		setMeasuredDimension(resolveSize((int) (50 * dp), widthMeasureSpec), resolveSize((int) (30 * dp), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth(), h = getHeight(), r = h / 2;
		rect.set(0, 0, w, h);
		paint.setColor(on ? ON_COLOR : OFF_COLOR);
		canvas.drawRoundRect(rect, r, r, paint);
		paint.setColor(Color.WHITE);
		canvas.drawCircle(on ? w - r : r, r, r * 0.8f, paint);
	}
}

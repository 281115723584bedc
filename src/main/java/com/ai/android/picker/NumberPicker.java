package com.ai.android.picker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obtenex.user.android.R;

/**
 * A number wheel reduced to one column: an up button, the value and a down button. The buttons
 * step the value by one and wrap around at the ends; only they notify the listener, setValue does
 * not. Label k of the displayed values is shown for value min+k; when the labels do not cover the
 * value (while the range and the labels are being replaced), the number itself is shown.
 */
public class NumberPicker extends LinearLayout {

	public interface OnValueChangeListener {
		void onValueChange(NumberPicker picker, int oldVal, int newVal);
	}

	private int minValue, maxValue, value;
	private String[] displayedValues;
	private OnValueChangeListener listener;
	private TextView input;

	public NumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
		LayoutInflater.from(context).inflate(R.layout.number_picker, this, true);
		input = (TextView) findViewById(R.id.numberpicker_input);
		findViewById(R.id.increment).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				step(1);
			}
		});
		findViewById(R.id.decrement).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				step(-1);
			}
		});
		update();
	}

	private void step(int by) {
		int old = value;
		int next = value + by;
		value = next > maxValue ? minValue : next < minValue ? maxValue : next;
		update();
		if (listener != null && old != value) {
			listener.onValueChange(this, old, value);
		}
	}

	// Keeps the value inside the range and shows its label.
	private void update() {
		if (value > maxValue) {
			value = maxValue;
		}
		if (value < minValue) {
			value = minValue;
		}
		int i = value - minValue;
		input.setText(displayedValues != null && i < displayedValues.length ? displayedValues[i]
				: String.valueOf(value));
	}

	public void setOnValueChangedListener(OnValueChangeListener l) {
		listener = l;
	}

	public void setMinValue(int min) {
		minValue = min;
		update();
	}

	public void setMaxValue(int max) {
		maxValue = max;
		update();
	}

	public void setValue(int v) {
		value = v;
		update();
	}

	public int getValue() {
		return value;
	}

	public void setDisplayedValues(String[] values) {
		displayedValues = values;
		update();
	}
}

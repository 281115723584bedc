package com.ai.android.picker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.FrameLayout;

import com.obtenex.user.android.R;

/**
 * What the value pickers share: the wheels of their layout (date_year, date_month, date_day, hour_day,
 * minute_day; null where a layout has none), the fixed separator dot, the unit wheel and the 确定 button.
 */
abstract class WheelsPicker extends FrameLayout {
	protected NumberPicker mYearPicker, mMonthPicker, mDayPicker, mHourPicker, mMinutePicker, dot, unit;
	private Button queding;

	WheelsPicker(Context context, AttributeSet attrs, int layout) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(layout, this, true);
		mYearPicker = (NumberPicker) findViewById(R.id.date_year);
		mMonthPicker = (NumberPicker) findViewById(R.id.date_month);
		mDayPicker = (NumberPicker) findViewById(R.id.date_day);
		mHourPicker = (NumberPicker) findViewById(R.id.hour_day);
		mMinutePicker = (NumberPicker) findViewById(R.id.minute_day);
		dot = (NumberPicker) findViewById(R.id.dot);
		unit = (NumberPicker) findViewById(R.id.unit);
		queding = (Button) findViewById(R.id.queding);
	}

	public Button getQueding() {
		return queding;
	}

	static void wheel(NumberPicker p, int min, int max, int value) {
		p.setMaxValue(max);
		p.setMinValue(min);
		p.setValue(value);
	}

	/** Three digit wheels for a whole number below (maxHundreds + 1) * 100. */
	void digits(int maxHundreds, int v) {
		wheel(mYearPicker, 0, maxHundreds, v / 100);
		wheel(mMonthPicker, 0, 9, v / 10 % 10);
		wheel(mDayPicker, 0, 9, v % 10);
	}

	int digits() {
		return mYearPicker.getValue() * 100 + mMonthPicker.getValue() * 10 + mDayPicker.getValue();
	}

	/** The fixed separator and the unit wheel's labels. */
	void labels(String separator, String... units) {
		wheel(dot, 0, 0, 0);
		dot.setDisplayedValues(new String[] { separator });
		unit.setMaxValue(units.length - 1);
		unit.setMinValue(0);
		unit.setDisplayedValues(units);
	}

	/** The decimal digits of "65.3"-style text, padded with zeros ("" when there is no "."). */
	static String decimals(String value) {
		String[] parts = value.split("\\.");
		return (parts.length > 1 ? parts[1] : "") + "00";
	}
}

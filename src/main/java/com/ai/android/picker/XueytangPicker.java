package com.ai.android.picker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.FrameLayout;

import com.obtenex.user.android.R;

/**
 * Blood sugar with one decimal, entered digit by digit: hundreds 0–6, tens and units 0–9, a fixed
 * ".", the tenths 0–9, and a unit wheel with mmol/L (0) and mg/dL (1).
 */
public class XueytangPicker extends FrameLayout {
	private NumberPicker mYearPicker, mMonthPicker, mDayPicker, mHourPicker, dot, unit;
	private Context mContext;
	private Button queding;
	private String[] units = { "mmol/L", "mg/dL" };

	public XueytangPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.my_xuetang_picker, this, true);
		mYearPicker = (NumberPicker) findViewById(R.id.date_year);
		mMonthPicker = (NumberPicker) findViewById(R.id.date_month);
		mDayPicker = (NumberPicker) findViewById(R.id.date_day);
		mHourPicker = (NumberPicker) findViewById(R.id.hour_day);
		dot = (NumberPicker) findViewById(R.id.dot);
		unit = (NumberPicker) findViewById(R.id.unit);
		queding = (Button) findViewById(R.id.queding);
	}

	public Button getQueding() {
		return queding;
	}

	/**
	 * Takes the bare number, e.g. "4.8" or "112", and the unit index (0 mmol/L, 1 mg/dL). Only the
	 * first decimal digit is used; a non-numeric whole part throws NumberFormatException.
	 */
	public void setWeight(String weight, int type) {
		String[] parts = weight.split("\\.");
		int v = Integer.parseInt(parts[0]);
		mYearPicker.setMaxValue(6);
		mYearPicker.setMinValue(0);
		mYearPicker.setValue(v / 100);
		mMonthPicker.setMaxValue(9);
		mMonthPicker.setMinValue(0);
		mMonthPicker.setValue(v / 10 % 10);
		mDayPicker.setMaxValue(9);
		mDayPicker.setMinValue(0);
		mDayPicker.setValue(v % 10);
		mHourPicker.setMaxValue(9);
		mHourPicker.setMinValue(0);
		mHourPicker.setValue(parts.length > 1 && parts[1].length() > 0 ? parts[1].charAt(0) - '0' : 0);
		dot.setMaxValue(0);
		dot.setMinValue(0);
		dot.setDisplayedValues(new String[] { "." });
		unit.setMaxValue(1);
		unit.setMinValue(0);
		unit.setValue(type);
		unit.setDisplayedValues(units);
	}

	/**
	 * The number followed by the unit text, e.g. "6.2mmol/L" or "112.0mg/dL"; the caller strips the
	 * unit again when it reopens the picker.
	 */
	public String getValue() {
		int v = mYearPicker.getValue() * 100 + mMonthPicker.getValue() * 10 + mDayPicker.getValue();
		return v + "." + mHourPicker.getValue() + units[unit.getValue()];
	}
}

package com.ai.android.picker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.FrameLayout;

import com.obtenex.user.android.R;

/**
 * Weight in kilograms with one decimal, entered digit by digit: hundreds 0–2, tens and units 0–9,
 * a fixed ".", the tenths 0–9, and a unit wheel with the single entry "KG".
 */
public class WeightPicker extends FrameLayout {
	private NumberPicker mYearPicker, mMonthPicker, mDayPicker, mHourPicker, dot, unit;
	private Context mContext;
	private Button queding;

	public WeightPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.my_weight_picker, this, true);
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
	 * Takes "65.0" or "65"; only the first decimal digit is used. A non-numeric whole part throws
	 * NumberFormatException.
	 */
	public void setWeight(String weight) {
		String[] parts = weight.split("\\.");
		int kg = Integer.parseInt(parts[0]);
		mYearPicker.setMaxValue(2);
		mYearPicker.setMinValue(0);
		mYearPicker.setValue(kg / 100);
		mMonthPicker.setMaxValue(9);
		mMonthPicker.setMinValue(0);
		mMonthPicker.setValue(kg / 10 % 10);
		mDayPicker.setMaxValue(9);
		mDayPicker.setMinValue(0);
		mDayPicker.setValue(kg % 10);
		mHourPicker.setMaxValue(9);
		mHourPicker.setMinValue(0);
		mHourPicker.setValue(parts.length > 1 && parts[1].length() > 0 ? parts[1].charAt(0) - '0' : 0);
		dot.setMaxValue(0);
		dot.setMinValue(0);
		dot.setDisplayedValues(new String[] { "." });
		unit.setMaxValue(0);
		unit.setMinValue(0);
		unit.setDisplayedValues(new String[] { "KG" });
	}

	/**
	 * The bare number without leading zeros, e.g. 0,6,5 and 3 give "65.3".
	 */
	public String getValue() {
		int kg = mYearPicker.getValue() * 100 + mMonthPicker.getValue() * 10 + mDayPicker.getValue();
		return kg + "." + mHourPicker.getValue();
	}
}

package com.ai.android.picker;

import android.content.Context;
import android.util.AttributeSet;

import com.obtenex.user.android.R;

/**
 * Weight in kilograms with one decimal, entered digit by digit: hundreds 0–2, tens and units 0–9,
 * a fixed ".", the tenths 0–9, and a unit wheel with the single entry "KG".
 */
public class WeightPicker extends WheelsPicker {

	public WeightPicker(Context context, AttributeSet attrs) {
		super(context, attrs, R.layout.my_weight_picker);
	}

	/**
	 * Takes "65.0" or "65"; only the first decimal digit is used. A non-numeric whole part throws
	 * NumberFormatException.
	 */
	public void setWeight(String weight) {
		digits(2, Integer.parseInt(weight.split("\\.")[0]));
		wheel(mHourPicker, 0, 9, decimals(weight).charAt(0) - '0');
		labels(".", "KG");
	}

	/**
	 * The bare number without leading zeros, e.g. 0,6,5 and 3 give "65.3".
	 */
	public String getValue() {
		return digits() + "." + mHourPicker.getValue();
	}
}

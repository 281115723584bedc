package com.ai.android.picker;

import android.content.Context;
import android.util.AttributeSet;

import com.obtenex.user.android.R;

/**
 * Blood lipid value with two decimals: a whole-number wheel limited by the caller, a fixed ".",
 * two decimal digits, and a unit wheel with the single entry "mmol/L".
 */
public class XuezhiPicker extends WheelsPicker {

	public XuezhiPicker(Context context, AttributeSet attrs) {
		super(context, attrs, R.layout.my_xuezhi_picker);
	}

	/**
	 * Takes "1.00"-style text; the whole part is kept within min..max and missing decimal digits
	 * count as 0. A non-numeric whole part throws NumberFormatException.
	 */
	public void setWeight(String weight, int min, int max) {
		String dec = decimals(weight);
		wheel(mYearPicker, min, max, Integer.parseInt(weight.split("\\.")[0]));
		wheel(mHourPicker, 0, 9, dec.charAt(0) - '0');
		wheel(mMinutePicker, 0, 9, dec.charAt(1) - '0');
		labels(".", "mmol/L");
	}

	/**
	 * The bare number with both decimals, e.g. "1.05".
	 */
	public String getValue() {
		return mYearPicker.getValue() + "." + mHourPicker.getValue() + mMinutePicker.getValue();
	}
}

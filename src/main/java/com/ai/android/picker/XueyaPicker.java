package com.ai.android.picker;

import android.content.Context;
import android.util.AttributeSet;

import com.obtenex.user.android.R;

/**
 * One blood-pressure value with two decimals, entered digit by digit: hundreds 0–2, tens and
 * units 0–9, a fixed ".", two decimal digits, and a unit wheel with the single entry "mmHg".
 */
public class XueyaPicker extends WheelsPicker {

	public XueyaPicker(Context context, AttributeSet attrs) {
		super(context, attrs, R.layout.my_xueya_picker);
	}

	/**
	 * Takes "140.90", "90.6" or "120"; missing decimal digits count as 0. A non-numeric whole part
	 * throws NumberFormatException.
	 */
	public void setWeight(String weight) {
		String dec = decimals(weight);
		digits(2, Integer.parseInt(weight.split("\\.")[0]));
		wheel(mHourPicker, 0, 9, dec.charAt(0) - '0');
		wheel(mMinutePicker, 0, 9, dec.charAt(1) - '0');
		labels(".", "mmHg");
	}

	/**
	 * The bare number without leading zeros and with both decimals, e.g. "140.90".
	 */
	public String getValue() {
		return digits() + "." + mHourPicker.getValue() + mMinutePicker.getValue();
	}
}

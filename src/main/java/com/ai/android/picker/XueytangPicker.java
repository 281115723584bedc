package com.ai.android.picker;

import android.content.Context;
import android.util.AttributeSet;

import com.obtenex.user.android.R;

/**
 * Blood sugar with one decimal, entered digit by digit: hundreds 0–6, tens and units 0–9, a fixed
 * ".", the tenths 0–9, and a unit wheel with mmol/L (0) and mg/dL (1).
 */
public class XueytangPicker extends WheelsPicker {
	private String[] units = { "mmol/L", "mg/dL" };

	public XueytangPicker(Context context, AttributeSet attrs) {
		super(context, attrs, R.layout.my_xuetang_picker);
	}

	/**
	 * Takes the bare number, e.g. "4.8" or "112", and the unit index (0 mmol/L, 1 mg/dL). Only the
	 * first decimal digit is used; a non-numeric whole part throws NumberFormatException.
	 */
	public void setWeight(String weight, int type) {
		digits(6, Integer.parseInt(weight.split("\\.")[0]));
		wheel(mHourPicker, 0, 9, decimals(weight).charAt(0) - '0');
		labels(".", units);
		unit.setValue(type);
	}

	/**
	 * The number followed by the unit text, e.g. "6.2mmol/L" or "112.0mg/dL"; the caller strips the
	 * unit again when it reopens the picker.
	 */
	public String getValue() {
		return digits() + "." + mHourPicker.getValue() + units[unit.getValue()];
	}
}

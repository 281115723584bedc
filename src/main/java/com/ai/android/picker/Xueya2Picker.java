package com.ai.android.picker;

import android.content.Context;
import android.util.AttributeSet;

import com.obtenex.user.android.R;

/**
 * Systolic 50–250 and diastolic 30–150 blood pressure side by side, separated by a fixed "/" and
 * followed by a unit wheel with the single entry "mmHg".
 */
public class Xueya2Picker extends WheelsPicker {

	public Xueya2Picker(Context context, AttributeSet attrs) {
		super(context, attrs, R.layout.my_xueya2_picker);
	}

	/**
	 * max is the systolic and min the diastolic pressure, as whole numbers, e.g. "120" and "70".
	 */
	public void setWeight(String max, String min) {
		wheel(mYearPicker, 50, 250, Integer.parseInt(max));
		wheel(mMonthPicker, 30, 150, Integer.parseInt(min));
		labels("/", "mmHg");
	}

	/**
	 * Systolic and diastolic joined by "/", e.g. "120/70".
	 */
	public String getValue() {
		return mYearPicker.getValue() + "/" + mMonthPicker.getValue();
	}
}

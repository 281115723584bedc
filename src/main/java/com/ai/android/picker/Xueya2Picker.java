package com.ai.android.picker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.FrameLayout;

import com.obtenex.user.android.R;

/**
 * Systolic 50–250 and diastolic 30–150 blood pressure side by side, separated by a fixed "/" and
 * followed by a unit wheel with the single entry "mmHg".
 */
public class Xueya2Picker extends FrameLayout {
	private NumberPicker mYearPicker, mMonthPicker, dot, unit;
	private Context mContext;
	private Button queding;

	public Xueya2Picker(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.my_xueya2_picker, this, true);
		mYearPicker = (NumberPicker) findViewById(R.id.date_year);
		mMonthPicker = (NumberPicker) findViewById(R.id.date_month);
		dot = (NumberPicker) findViewById(R.id.dot);
		unit = (NumberPicker) findViewById(R.id.unit);
		queding = (Button) findViewById(R.id.queding);
	}

	public Button getQueding() {
		return queding;
	}

	/**
	 * max is the systolic and min the diastolic pressure, as whole numbers, e.g. "120" and "70".
	 */
	public void setWeight(String max, String min) {
		mYearPicker.setMaxValue(250);
		mYearPicker.setMinValue(50);
		mYearPicker.setValue(Integer.parseInt(max));
		mMonthPicker.setMaxValue(150);
		mMonthPicker.setMinValue(30);
		mMonthPicker.setValue(Integer.parseInt(min));
		dot.setMaxValue(0);
		dot.setMinValue(0);
		dot.setDisplayedValues(new String[] { "/" });
		unit.setMaxValue(0);
		unit.setMinValue(0);
		unit.setDisplayedValues(new String[] { "mmHg" });
	}

	/**
	 * Systolic and diastolic joined by "/", e.g. "120/70".
	 */
	public String getValue() {
		return mYearPicker.getValue() + "/" + mMonthPicker.getValue();
	}
}

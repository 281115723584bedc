package com.ai.android.picker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.FrameLayout;

import com.obtenex.user.android.R;

/**
 * Blood lipid value with two decimals: a whole-number wheel limited by the caller, a fixed ".",
 * two decimal digits, and a unit wheel with the single entry "mmol/L".
 */
public class XuezhiPicker extends FrameLayout {
	private NumberPicker mYearPicker, mHourPicker, mMinutePicker, dot, unit;
	private Context mContext;
	private Button queding;

	public XuezhiPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.my_xuezhi_picker, this, true);
		mYearPicker = (NumberPicker) findViewById(R.id.date_year);
		mHourPicker = (NumberPicker) findViewById(R.id.hour_day);
		mMinutePicker = (NumberPicker) findViewById(R.id.minute_day);
		dot = (NumberPicker) findViewById(R.id.dot);
		unit = (NumberPicker) findViewById(R.id.unit);
		queding = (Button) findViewById(R.id.queding);
	}

	public Button getQueding() {
		return queding;
	}

	/**
	 * Takes "1.00"-style text; the whole part is kept within min..max and missing decimal digits
	 * count as 0. A non-numeric whole part throws NumberFormatException.
	 */
	public void setWeight(String weight, int min, int max) {
		String[] parts = weight.split("\\.");
		String dec = (parts.length > 1 ? parts[1] : "") + "00";
		mYearPicker.setMaxValue(max);
		mYearPicker.setMinValue(min);
		mYearPicker.setValue(Integer.parseInt(parts[0]));
		mHourPicker.setMaxValue(9);
		mHourPicker.setMinValue(0);
		mHourPicker.setValue(dec.charAt(0) - '0');
		mMinutePicker.setMaxValue(9);
		mMinutePicker.setMinValue(0);
		mMinutePicker.setValue(dec.charAt(1) - '0');
		dot.setMaxValue(0);
		dot.setMinValue(0);
		dot.setDisplayedValues(new String[] { "." });
		unit.setMaxValue(0);
		unit.setMinValue(0);
		unit.setDisplayedValues(new String[] { "mmol/L" });
	}

	/**
	 * The bare number with both decimals, e.g. "1.05".
	 */
	public String getValue() {
		return mYearPicker.getValue() + "." + mHourPicker.getValue() + mMinutePicker.getValue();
	}
}

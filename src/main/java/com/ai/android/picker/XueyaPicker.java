package com.ai.android.picker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.FrameLayout;

import com.obtenex.user.android.R;

/**
 * One blood-pressure value with two decimals, entered digit by digit: hundreds 0–2, tens and
 * units 0–9, a fixed ".", two decimal digits, and a unit wheel with the single entry "mmHg".
 */
public class XueyaPicker extends FrameLayout {
	private NumberPicker mYearPicker, mMonthPicker, mDayPicker, mHourPicker, mMinutePicker, dot, unit;
	private Context mContext;
	private Button queding;

	public XueyaPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.my_xueya_picker, this, true);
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

	/**
	 * Takes "140.90", "90.6" or "120"; missing decimal digits count as 0. A non-numeric whole part
	 * throws NumberFormatException.
	 */
	public void setWeight(String weight) {
		String[] parts = weight.split("\\.");
		int v = Integer.parseInt(parts[0]);
		String dec = (parts.length > 1 ? parts[1] : "") + "00";
		mYearPicker.setMaxValue(2);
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
		mHourPicker.setValue(dec.charAt(0) - '0');
		mMinutePicker.setMaxValue(9);
		mMinutePicker.setMinValue(0);
		mMinutePicker.setValue(dec.charAt(1) - '0');
		dot.setMaxValue(0);
		dot.setMinValue(0);
		dot.setDisplayedValues(new String[] { "." });
		unit.setMaxValue(0);
		unit.setMinValue(0);
		unit.setDisplayedValues(new String[] { "mmHg" });
	}

	/**
	 * The bare number without leading zeros and with both decimals, e.g. "140.90".
	 */
	public String getValue() {
		int v = mYearPicker.getValue() * 100 + mMonthPicker.getValue() * 10 + mDayPicker.getValue();
		return v + "." + mHourPicker.getValue() + mMinutePicker.getValue();
	}
}

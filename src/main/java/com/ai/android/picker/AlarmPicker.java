/*
 * Shows a duration on two wheels, hours 0–3 and minutes 0–59, with a fixed title and a confirm
 * button that callers get from getQueding. setCalendar takes "hours,minutes" text and must run
 * before the getters, since it sets each wheel's range, value and labels. getValue returns the
 * same comma form, and getDate returns labelled text.
 */
package com.ai.android.picker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obtenex.user.android.R;

public class AlarmPicker extends FrameLayout {
	private NumberPicker mYearPicker;
	private NumberPicker mMonthPicker;

	private Context mContext;
	boolean is24Hour = true;
	private Button queding;

	public AlarmPicker(Context context, AttributeSet supers) {
		super(context, supers);
		mContext = context;
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.my_minus_picker, this, true);
		mMonthPicker = (NumberPicker) findViewById(R.id.date_month);
		mYearPicker = (NumberPicker) findViewById(R.id.date_year);
		queding = (Button) findViewById(R.id.queding);
		((TextView) findViewById(R.id.title)).setText("选择时长");
	}

	public Button getQueding() {
		return queding;
	}

	private void setHour(int current) {

		mYearPicker.setMaxValue(3);
		mYearPicker.setMinValue(0);
		mYearPicker.setValue(current);

		String[] displayedValues = new String[4];
		for (int i = 0; i < 4; i++) {
			displayedValues[i] = i + "小时";
		}
		mYearPicker.setDisplayedValues(displayedValues);
	}

	private void setMinute(int current) {

		mMonthPicker.setMaxValue(59);
		mMonthPicker.setMinValue(0);
		mMonthPicker.setValue(current);

		String[] displayedValues = new String[60];
		for (int i = 0; i < 60; i++) {
			displayedValues[i] = i + "分钟";
		}
		mMonthPicker.setDisplayedValues(displayedValues);
	}

	private void updateDate(String value) {
		// Expects at least two comma-separated integers, e.g. "1,30"; fewer parts throw
		// ArrayIndexOutOfBoundsException, and non-numbers throw NumberFormatException from
		// Integer.parseInt.
		String[] values = value.split(",");
		setHour(Integer.parseInt(values[0]));
		setMinute(Integer.parseInt(values[1]));
	}

	public String getDate() {
		// The hour part is dropped when it is zero: 1 and 30 give "1小时30分钟", while 0 and 45 give
		// "45分钟".
		String date = ""
				+ (mYearPicker.getValue() > 0 ? mYearPicker.getValue() + "小时"
						: "") + mMonthPicker.getValue() + "分钟";
		return date;
	}

	public String getValue() {
		return mYearPicker.getValue() + "," + mMonthPicker.getValue();
	}

	public void setCalendar(String 当前值) {
		updateDate(当前值);
	}
}

/*
 * Lets the user pick an hour and a minute with no upper limit, and returns them as "H:mm". It
 * reuses the my_minus_picker layout, so the wheel with id date_year holds hours and the one with
 * id date_month holds minutes. setCalendar stores the Calendar and fills both wheels. After that,
 * each wheel change is written back into it, so setCalendar must come before any wheel is moved.
 */
package com.ai.android.picker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.FrameLayout;

import com.obtenex.user.android.R;

import java.util.Calendar;
import java.util.Locale;

public class ShuimianPicker extends FrameLayout {

	private Context mContext;

	boolean is24Hour = true;

	private Calendar calendar;

	private NumberPicker mMonthPicker, mYearPicker;

	private Button queding;

	public ShuimianPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.my_minus_picker, this, true);
		mMonthPicker = (NumberPicker) findViewById(R.id.date_month);
		mYearPicker = (NumberPicker) findViewById(R.id.date_year);
		queding = (Button) findViewById(R.id.queding);

		mYearPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				if (oldVal != newVal) {
					// Once the hour is stored, setMinute re-applies the fixed 0–59 range and
					// restores the minute from calendar.
					calendar.set(Calendar.HOUR_OF_DAY, newVal);
					setMinute();
				}
			}
		});

		mMonthPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				if (oldVal != newVal) {
					calendar.set(Calendar.MINUTE, newVal);
				}
			}
		});

	}

	public Button getQueding() {
		return queding;
	}

	private void setHour() {
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		// Always the full 0–23 range; unlike the hour wheel of MinusPicker, no comparison with the
		// current day or time is made.
		mYearPicker.setMaxValue(23);
		mYearPicker.setMinValue(0);
		mYearPicker.setValue(hour);
	}

	private void setMinute() {
		int minute = calendar.get(Calendar.MINUTE);
		mMonthPicker.setMaxValue(59);
		mMonthPicker.setMinValue(0);
		mMonthPicker.setValue(minute);

	}

	private void updateDate() {
		this.setHour();
		this.setMinute();
	}

	/**
	 * Returns the selected time as "H:mm".
	 */
	public String getDate() {
		// Minutes under 10 get a leading zero and hours do not, e.g. 7 and 5 give "7:05".
		String date = mYearPicker.getValue() + ":" + (mMonthPicker.getValue() < 10 ? "0" + mMonthPicker.getValue() : mMonthPicker.getValue());
		return date;
	}

	/**
	 * Get the calendar of this picker
	 * 
	 * @return the calendar of this picker
	 */
	public Calendar getCalendar() {
		return calendar;
	}

	/**
	 * Set the calendar of this picker
	 * 
	 * @param cal
	 *            the Calendar,can be null,if so,the current time minus 25
	 *            years will be set to the picker
	 */
	public void setCalendar(Calendar cal) {
		Calendar calendars = Calendar.getInstance(Locale.getDefault());
		calendars.add(Calendar.YEAR, -25);
		// A non-null argument is stored itself, so later wheel changes write into the caller's
		// Calendar.
		if (cal != null) {
			calendars = cal;
		}
		this.calendar = calendars;
		updateDate();
	}

}

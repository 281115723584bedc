/*
 * Lets the user pick a past date on year, month and day wheels, bounded by mCalendar, the moment
 * the view was built. The wheels share the field calendar: each listener writes its wheel's value
 * into calendar and rebuilds the dependent ranges, and setYear, setMonth and setDay read calendar
 * to set values. setCalendar must be called before any wheel moves, because the listeners
 * dereference calendar. getDate formats the wheel values, not calendar.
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

public class BirthdayPicker extends FrameLayout {
	private NumberPicker mDayPicker;
	private NumberPicker mMonthPicker;
	private NumberPicker mYearPicker;
	private Calendar mCalendar;

	private Context mContext;
	boolean is24Hour = true;
	private Button queding;

	public BirthdayPicker(Context context, AttributeSet supers) {
		super(context, supers);
		mContext = context;
		// Set once at construction, this is the upper bound for every range.
		mCalendar = Calendar.getInstance(Locale.getDefault());
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.my_birthday_picker, this, true);
		mDayPicker = (NumberPicker) findViewById(R.id.date_day);
		mMonthPicker = (NumberPicker) findViewById(R.id.date_month);
		mYearPicker = (NumberPicker) findViewById(R.id.date_year);
		queding = (Button) findViewById(R.id.queding);

		mYearPicker
				.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
					public void onValueChange(NumberPicker picker, int oldVal,
							int newVal) {
						// A year change can enter or leave the current year, so months are rebuilt
						// first; setMonth may pull calendar back to today, and setDay then sizes
						// the days for the resulting month.
						if (oldVal != newVal) {
							calendar.set(Calendar.YEAR, newVal);
							setMonth();
							setDay();
						}
					}
				});
		mMonthPicker
				.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

					public void onValueChange(NumberPicker picker, int oldVal,
							int newVal) {
						// Only the day range depends on the month, so only days are rebuilt here.
						// Day 31 would roll into the next month; the new month's last day is kept
						// instead.
						if (oldVal != newVal) {
							int day = calendar.get(Calendar.DAY_OF_MONTH);
							calendar.set(Calendar.DAY_OF_MONTH, 1);
							calendar.set(Calendar.MONTH, newVal);
							calendar.set(Calendar.DAY_OF_MONTH, Math.min(day, calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
							setDay();
						}
					}
				});
		mDayPicker
				.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

					public void onValueChange(NumberPicker picker, int oldVal,
							int newVal) {
						if (oldVal != newVal) {
							calendar.set(Calendar.DAY_OF_MONTH, newVal);
						}
					}
				});
	}

	public Button getQueding() {
		return queding;
	}

	private void setYear() {
		// The window holds 62 years, ending with the current year.
		mYearPicker.setMaxValue(mCalendar.get(Calendar.YEAR));
		mYearPicker.setMinValue(mCalendar.get(Calendar.YEAR) - 61);
		mYearPicker.setValue(calendar.get(Calendar.YEAR));
	}

	/**
	 * In the current year and month, days stop at today's date (a later selected day moves to
	 * today). Otherwise they span the selected month, e.g. 1–29 for February in a leap year.
	 */
	private void setDay() {
		if (mCalendar.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)
				&& mCalendar.get(Calendar.MONTH) == calendar
						.get(Calendar.MONTH)) {
			// after compares full timestamps, so a calendar later than mCalendar is moved back to
			// mCalendar's moment before its day is read.
			if (calendar.after(mCalendar)) {
				calendar.setTime(mCalendar.getTime());
			}
			// Here days run from 1 to today's day of the month, e.g. 1–15 on the 15th.
			int max = mCalendar.get(Calendar.DAY_OF_MONTH);
			int min = mCalendar.getActualMinimum(Calendar.DAY_OF_MONTH);
			mDayPicker.setMaxValue(max);
			mDayPicker.setMinValue(min);
			mDayPicker.setValue(calendar.get(Calendar.DAY_OF_MONTH));
			// Labels are indexed from 0 while values start at min, so label i - min belongs to day
			// i.
			String[] displayedValues = new String[max - min + 1];
			for (int i = min; i <= max; i++) {
				displayedValues[i - min] = i + "日";
			}
			mDayPicker.setDisplayedValues(displayedValues);
			return;
		}
		int max = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		int min = calendar.getActualMinimum(Calendar.DAY_OF_MONTH);
		mDayPicker.setMaxValue(max);
		mDayPicker.setMinValue(min);
		mDayPicker.setValue(calendar.get(Calendar.DAY_OF_MONTH));
		String[] displayedValues = new String[max - min + 1];
		for (int i = min; i <= max; i++) {
			displayedValues[i - min] = i + "日";
		}
		mDayPicker.setDisplayedValues(displayedValues);
	}

	/**
	 * In the current year, only months up to this one are offered, and a selected date after today
	 * moves to today. Labels are 1-based, so index 0 shows "1月".
	 */
	private void setMonth() {
		if (mCalendar.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)) {
			if (calendar.after(mCalendar)) {
				calendar.setTime(mCalendar.getTime());
			}
			// Example: when built in April, mon is 3, so the wheel runs 0–3 and shows "1月" to
			// "4月".
			int mon = mCalendar.get(Calendar.MONTH);
			mMonthPicker.setMaxValue(mon);
			mMonthPicker.setMinValue(0);
			mMonthPicker.setValue(calendar.get(Calendar.MONTH));
			String[] displayedValues = new String[mon + 1];
			for (int i = 1; i <= mon + 1; i++) {
				displayedValues[i - 1] = i + "月";
			}
			mMonthPicker.setDisplayedValues(displayedValues);
			return;
		}
		mMonthPicker.setMaxValue(11);
		mMonthPicker.setMinValue(0);
		mMonthPicker.setValue(calendar.get(Calendar.MONTH));
		String[] displayedValues = new String[12];
		for (int i = 1; i <= 12; i++) {
			displayedValues[i - 1] = i + "月";
		}
		mMonthPicker.setDisplayedValues(displayedValues);
	}

	private void updateDate() {
		// The order matters: setMonth can move calendar to today, and setDay must see the final
		// month to size its range.
		setYear();
		setMonth();
		setDay();
	}

	public String getDate() {
		// The month wheel is 0-based like Calendar.MONTH, hence the + 1; month and day are
		// zero-padded to two digits, e.g. month index 2 and day 5 become "03" and "05".
		String date = mYearPicker.getValue()
				+ "-"
				+ (mMonthPicker.getValue() + 1 < 10 ? ("0" + (mMonthPicker
						.getValue() + 1)) : (mMonthPicker.getValue() + 1))
				+ "-"
				+ (mDayPicker.getValue() < 10 ? ("0" + mDayPicker.getValue())
						: mDayPicker.getValue());
		return date;
	}

	/**
	 * The selected date, shared by the wheels, the listeners and getCalendar; it is null until
	 * setCalendar runs.
	 */
	private Calendar calendar;

	public Calendar getCalendar() {
		return calendar;
	}

	public void setCalendar(Calendar calendar) {
		// With null, the selection starts 25 years before now. A given calendar is stored as is,
		// so later wheel moves write into the caller's object.
		Calendar cd = Calendar.getInstance(Locale.getDefault());
		cd.add(Calendar.YEAR, -25);
		this.calendar = calendar != null ? calendar : cd;
		updateDate();
	}
}

package com.ai.android.picker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obtenex.user.android.R;

import java.util.Calendar;
import java.util.Locale;

/**
 * Date picker for upcoming dates: years run from this year to ten years ahead, and in the current
 * month days start at today.
 */
public class FuturePicker extends FrameLayout {
	private NumberPicker mDayPicker;
	private NumberPicker mMonthPicker;
	private NumberPicker mYearPicker;
	private Calendar mCalendar;

	private Context mContext;
	boolean is24Hour = true;
	private Button queding;
	private TextView title;

	public FuturePicker(Context context, AttributeSet supers) {
		super(context, supers);
		mContext = context;
		mCalendar = Calendar.getInstance(Locale.getDefault());
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Reuses the birthday layout and its wheel ids.
		inflater.inflate(R.layout.my_birthday_picker, this, true);
		mDayPicker = (NumberPicker) findViewById(R.id.date_day);
		mMonthPicker = (NumberPicker) findViewById(R.id.date_month);
		mYearPicker = (NumberPicker) findViewById(R.id.date_year);
		title = (TextView) findViewById(R.id.title);
		queding = (Button) findViewById(R.id.queding);

		mYearPicker
				.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
					public void onValueChange(NumberPicker picker, int oldVal,
							int newVal) {
						// Changing the year can move both the month and day ranges, so both are
						// rebuilt.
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
	
	public void setTitle(String t){
		title.setText(t);
	}

	public Button getQueding() {
		return queding;
	}

	private void setYear() {
		// A selection before today (such as the default for null) moves to today, the lower bound.
		if (calendar.before(mCalendar)) {
			calendar.setTime(mCalendar.getTime());
		}
		mYearPicker.setMaxValue(mCalendar.get(Calendar.YEAR) + 10);
		mYearPicker.setMinValue(mCalendar.get(Calendar.YEAR));
		mYearPicker.setValue(calendar.get(Calendar.YEAR));
	}

	/**
	 * In the current year and month, days run from today to the month's end, e.g. 20–30 on the
	 * 20th of a 30-day month; an earlier selected day moves to today. Otherwise they span the whole
	 * selected month.
	 */
	private void setDay() {
		if (mCalendar.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)
				&& mCalendar.get(Calendar.MONTH) == calendar
						.get(Calendar.MONTH)) {
			if (calendar.before(mCalendar)) {
				calendar.setTime(mCalendar.getTime());
			}
			int max = mCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
			int min = mCalendar.get(Calendar.DAY_OF_MONTH);
			mDayPicker.setMaxValue(max);
			mDayPicker.setMinValue(min);
			mDayPicker.setValue(calendar.get(Calendar.DAY_OF_MONTH));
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
	 * In the current year, months start at this one. Labels are shifted so index mon shows mon+1;
	 * from October, the wheel holds 9–11 showing "10月" to "12月". A selected date before today moves
	 * to today.
	 */
	private void setMonth() {
		if (mCalendar.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)) {
			if (calendar.before(mCalendar)) {
				calendar.setTime(mCalendar.getTime());
			}
			int mon = mCalendar.get(Calendar.MONTH);
			mMonthPicker.setMaxValue(11);
			mMonthPicker.setMinValue(mon);
			mMonthPicker.setValue(calendar.get(Calendar.MONTH));
			String[] displayedValues = new String[12 - mon];
			for (int i = mon + 1; i <= 12; i++) {
				displayedValues[i - mon - 1] = i + "月";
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

	/**
	 * Order matters: the month range depends on the year, and the day range depends on both.
	 */
	private void updateDate() {
		setYear();
		setMonth();
		setDay();
	}

	/**
	 * The 0-based month gets +1, and month and day are zero-padded, e.g. 2025-01-05.
	 */
	public String getDate() {
		String date = mYearPicker.getValue()
				+ "-"
				+ (mMonthPicker.getValue() + 1 < 10 ? ("0" + (mMonthPicker
						.getValue() + 1)) : (mMonthPicker.getValue() + 1))
				+ "-"
				+ (mDayPicker.getValue() < 10 ? ("0" + mDayPicker.getValue())
						: mDayPicker.getValue());
		return date;
	}

	private Calendar calendar;

	public Calendar getCalendar() {
		return calendar;
	}

	/**
	 * With null, the selection starts 25 years before today, which setYear moves to today. A given
	 * calendar is kept by reference, not copied, and the wheels write into it.
	 */
	public void setCalendar(Calendar calendar) {
		Calendar cd = Calendar.getInstance(Locale.getDefault());
		cd.add(Calendar.YEAR, -25);
		this.calendar = calendar != null ? calendar : cd;
		updateDate();
	}
}

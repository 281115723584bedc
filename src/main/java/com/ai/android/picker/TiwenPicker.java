/*
 * Lets the user enter a body temperature one digit per wheel and returns it as text such as
 * "36.5". setWeight splits the given string into characters and fills the wheels through update.
 * Digits are read from indexes 0, 1 and 3, so a string shaped like "36.5" is expected. Changing
 * the first digit re-runs setMonth, which narrows the second-digit range and reloads that digit
 * from the stored string.
 */
package com.ai.android.picker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.FrameLayout;

import com.obtenex.user.android.R;

public class TiwenPicker extends FrameLayout {

	private Context mContext;



	private NumberPicker mMonthPicker, mYearPicker,mHourPicker,unit,dot;


	private Button queding;



	/**
	 * Characters of the last string passed to setWeight; setMonth reads them on every first-digit
	 * change, so setWeight must run before the wheels are used.
	 */
	private char[] weight;

	public TiwenPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.my_tiwen_picker, this, true);
		unit = (NumberPicker) findViewById(R.id.unit);
		mMonthPicker = (NumberPicker) findViewById(R.id.date_month);
		mYearPicker = (NumberPicker) findViewById(R.id.date_year);
		mHourPicker = (NumberPicker) findViewById(R.id.hour_day);
		dot = (NumberPicker) findViewById(R.id.dot);
		queding = (Button)findViewById(R.id.queding);
		mYearPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				if (oldVal != newVal) {
					setMonth();
				}
			}
		});

	}

	/**
	 * The first digit is limited to 3 or 4, and is taken from weight[0].
	 */
	private void setYear() {
		mYearPicker.setMinValue(3);
		mYearPicker.setMaxValue(4);
		mYearPicker.setValue(Integer.valueOf(String.valueOf(weight[0])));
	}

	// Second digit: 35-39 when the first digit is 3, 40-42 when it is 4
	private void setMonth() {
		if (mYearPicker.getValue()==4) {
			mMonthPicker.setMaxValue(2);
			mMonthPicker.setMinValue(0);
		}else{
			mMonthPicker.setMaxValue(9);
			mMonthPicker.setMinValue(5);
		}
		// Each first-digit change resets the second digit to weight[1] instead of keeping the
		// user's choice.
		mMonthPicker.setValue(Integer.valueOf(String.valueOf(weight[1])));
	}

	private void setHour() {
		// The unit and dot wheels each hold only the value 0 and just display a fixed symbol, ℃ or
		// a point.
		unit.setMaxValue(0);
		unit.setMinValue(0);
		String[] values = new String[1];
		values[0] = "℃";
		unit.setDisplayedValues(values);
		dot.setMaxValue(0);
		dot.setMinValue(0);
		values = new String[1];
		values[0] = ".";
		dot.setDisplayedValues(values);
		mHourPicker.setMaxValue(9);
		mHourPicker.setMinValue(0);
		mHourPicker.setValue(Integer.valueOf(String.valueOf(weight[3])));
	}

	private void update() {
		this.setYear();
		this.setMonth();
		this.setHour();
	}

	public Button getQueding(){
		return queding;
	}
	public void setWeight(String weight){
		// A non-digit at index 0, 1 or 3 makes Integer.valueOf throw NumberFormatException during
		// update.
		this.weight=weight.toCharArray();
		this.update();
	}

	public String getValue() {
		// The dot wheel is not read; the point is inserted here instead, e.g. wheels 3, 6 and 5
		// give "36.5".
		String date = ""+(mYearPicker.getValue()>0 ? mYearPicker.getValue():"")+mMonthPicker.getValue()+"."+mHourPicker.getValue();
		return date;
	}

}

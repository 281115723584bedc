package com.ai.android.picker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.FrameLayout;

import com.obtenex.user.android.R;

/**
 * Heart rate per minute entered digit by digit, as in MailvhtPicker: hundreds 0–3, then tens and
 * units 0–9, so 0–399 in all.
 */
public class XinlvPicker extends FrameLayout {
	private NumberPicker mDayPicker;
	private NumberPicker mMonthPicker;
	private NumberPicker mYearPicker;
	private Context mContext;
	private NumberPicker unit;
	private Button queding;
	private char[] weight;

	public XinlvPicker(Context context, AttributeSet supers) {
		super(context, supers);
		mContext = context;
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.my_xinlv_picker, this, true);
		mDayPicker = (NumberPicker) findViewById(R.id.date_day);
		mMonthPicker = (NumberPicker) findViewById(R.id.date_month);
		mYearPicker = (NumberPicker) findViewById(R.id.date_year);
		unit = (NumberPicker) findViewById(R.id.unit);
		queding = (Button) findViewById(R.id.queding);
	}

	private void update() {
		mYearPicker.setMaxValue(3);
		mYearPicker.setMinValue(0);
		mYearPicker.setValue(Integer.valueOf(String.valueOf(weight[0])));

		mMonthPicker.setMaxValue(9);
		mMonthPicker.setMinValue(0);
		mMonthPicker.setValue(Integer.valueOf(String.valueOf(weight[1])));

		mDayPicker.setMaxValue(9);
		mDayPicker.setMinValue(0);
		mDayPicker.setValue(Integer.valueOf(String.valueOf(weight[2])));

		unit.setMaxValue(0);
		unit.setMinValue(0);
		unit.setDisplayedValues(new String[] { "次/分" });
	}

	public Button getQueding() {
		return queding;
	}

	/**
	 * Two-digit input is left-padded, so "72" becomes "072". Three characters are read afterwards,
	 * so shorter input throws, and each must be a digit.
	 */
	public void setWeight(String weight) {
		if (weight.length() == 2) {
			weight = "0" + weight;
		}
		this.weight = weight.toCharArray();
		update();
	}

	/**
	 * A zero hundreds digit is dropped but a zero tens digit is kept: 0,7,2 gives "72", and 0,0,5
	 * gives "05".
	 */
	public String getValue() {
		String date = ""
				+ (mYearPicker.getValue() > 0 ? mYearPicker.getValue() : "")
				+ mMonthPicker.getValue() + mDayPicker.getValue();
		return date;
	}
}

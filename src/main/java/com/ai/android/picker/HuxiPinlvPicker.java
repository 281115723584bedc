/*
 * Shows a number wheel for 0–99 beside a one-item unit wheel labelled "次/分钟", plus a confirm
 * button. setXinqing parses the start value and configures both wheels, and getValue or
 * getValueIndex read the selection.
 */
package com.ai.android.picker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.FrameLayout;

import com.obtenex.user.android.R;

public class HuxiPinlvPicker extends FrameLayout {
	private NumberPicker mYearPicker;
	private NumberPicker unit;
	private Context mContext;
	private Button queding;
	private int current;

	public HuxiPinlvPicker(Context context, AttributeSet supers) {
		super(context, supers);
		mContext = context;
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.my_huxipinlv_picker, this, true);
		mYearPicker = (NumberPicker) findViewById(R.id.date_year);
		unit = (NumberPicker) findViewById(R.id.unit);
		queding = (Button) findViewById(R.id.queding);
	}

	private void update() {
		mYearPicker.setMaxValue(99);
		mYearPicker.setMinValue(0);
		mYearPicker.setValue(current);
		unit.setMinValue(0);
		unit.setMaxValue(0);
		unit.setDisplayedValues(new String[] { "次/分钟" });
	}

	public Button getQueding() {
		return queding;
	}

	public void setXinqing(String value) {
		// A non-numeric value throws NumberFormatException from Integer.parseInt before any wheel
		// is changed.
		this.current = Integer.parseInt(value);
		update();
	}

	/**
	 * The number as text, e.g. "16".
	 */
	public String getValue() {
		return String.valueOf(mYearPicker.getValue());
	}

	public int getValueIndex() {
		// The same number getValue returns, as an int; there is no offset because the range starts
		// at 0.
		return mYearPicker.getValue();
	}
}

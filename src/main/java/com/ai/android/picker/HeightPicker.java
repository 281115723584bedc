/*
 * Shows a number wheel for 130–260 beside a one-item unit wheel labelled "CM", with a fixed title
 * and a confirm button. setXinqing parses the starting number and configures both wheels. getValue
 * and getValueIndex both return the selected number, as text and as an int.
 */
package com.ai.android.picker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obtenex.user.android.R;

public class HeightPicker extends FrameLayout {
	private NumberPicker mYearPicker;
	private NumberPicker unit;
	private Context mContext;
	private Button queding;
	private int current;

	public HeightPicker(Context context, AttributeSet supers) {
		super(context, supers);
		mContext = context;
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.my_huxipinlv_picker, this, true);
		mYearPicker = (NumberPicker) findViewById(R.id.date_year);
		unit = (NumberPicker) findViewById(R.id.unit);
		queding = (Button) findViewById(R.id.queding);
		((TextView) findViewById(R.id.title)).setText("选择身高");
	}

	private void update() {
		mYearPicker.setMaxValue(260);
		mYearPicker.setMinValue(130);
		mYearPicker.setValue(current);
		unit.setMinValue(0);
		unit.setMaxValue(0);
		unit.setDisplayedValues(new String[] { "CM" });
	}

	public Button getQueding() {
		return queding;
	}

	public void setXinqing(String value) {
		// Integer.parseInt throws NumberFormatException for text that is not a whole number,
		// before any wheel is changed.
		this.current = Integer.parseInt(value);
		update();
	}

	public String getValue() {
		return String.valueOf(mYearPicker.getValue());
	}

	/**
	 * Returns the value itself, e.g. 175, not an offset from 130.
	 */
	public int getValueIndex() {
		return mYearPicker.getValue();
	}
}

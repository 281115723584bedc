package com.ai.android.picker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.FrameLayout;

import com.obtenex.user.android.R;

/**
 * Single wheel over the sport types of R.array.yundongs; the value is an index into that array.
 */
public class YundongPicker extends FrameLayout {
	private NumberPicker mYearPicker;
	private Context mContext;
	private Button queding;

	public YundongPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.my_yundong_picker, this, true);
		mYearPicker = (NumberPicker) findViewById(R.id.date_year);
		queding = (Button) findViewById(R.id.queding);
	}

	public Button getQueding() {
		return queding;
	}

	/**
	 * Selects the sport with the given index; an index outside the array is kept within it.
	 */
	public void setXinqing(int index) {
		String[] yundongs = getResources().getStringArray(R.array.yundongs);
		mYearPicker.setMinValue(0);
		mYearPicker.setMaxValue(yundongs.length - 1);
		mYearPicker.setValue(index);
		mYearPicker.setDisplayedValues(yundongs);
	}

	public int getValueIndex() {
		return mYearPicker.getValue();
	}
}

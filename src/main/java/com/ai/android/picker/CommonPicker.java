/*
 * Shows one wheel over a caller-supplied array of labels, with a settable title and a confirm
 * button. setData must run before getValue: it stores the array and sets the wheel to indexes 0 to
 * length-1. getValue then maps the selected index back to its label.
 */
package com.ai.android.picker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obtenex.user.android.R;

public class CommonPicker extends FrameLayout {
	private NumberPicker shixiang;
	private Context mContext;
	private Button queding;
	private TextView title;
	private String[] data;

	public CommonPicker(Context context, AttributeSet supers) {
		super(context, supers);
		mContext = context;
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.repeat_picker, this, true);
		shixiang = (NumberPicker) findViewById(R.id.date_year);
		queding = (Button) findViewById(R.id.queding);
		title = (TextView) findViewById(R.id.title);
	}

	public void setData(String[] data) {
		this.data = data;
		shixiang.setMinValue(0);
		// A null array throws NullPointerException here.
		shixiang.setMaxValue(data.length-1);
		shixiang.setValue(0);
		shixiang.setDisplayedValues(data);
	}
	
	public void setData(String[] data,int value) {
		this.data = data;
		shixiang.setMinValue(0);
		shixiang.setMaxValue(data.length-1);
		// value is an index into data, e.g. 2 selects data[2].
		shixiang.setValue(value);
		shixiang.setDisplayedValues(data);
	}
	
	public void setTitle(String t){
		title.setText(t);
	}

	public String getValue() {
		return data[shixiang.getValue()];
	}

	public Button getQueding() {
		return queding;
	}
}

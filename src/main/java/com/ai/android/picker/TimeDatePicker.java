/*
 * Lets the user choose from one to four daily times, each a whole hour, and reads them back as
 * labels such as "8:00". All four wheels share the yyzqs labels, so a wheel value is also an index
 * into yyzqs. The counter times decides how many wheels are visible and how many labels getValue
 * returns. The jia and jian buttons move it by one within 1 to 4, and setValue sets it from an
 * array. Hiding a wheel does not reset its value, so the wheel reappears with the value it had.
 */
package com.ai.android.picker;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obtenex.user.android.R;

public class TimeDatePicker extends FrameLayout {

	private Context mContext;

	private NumberPicker time1, time2, time3,time4;

	private TextView time;

	/**
	 * Entry i is the label for hour i, for i from 0 to 23, which matches the 0–23 range of every
	 * wheel.
	 */
	private String[] yyzqs = { "0:00", "1:00", "2:00", "3:00", "4:00", "5:00", "6:00","7:00","8:00","9:00",
			"10:00", "11:00", "12:00","13:00","14:00","15:00",
			"16:00", "17:00", "18:00","19:00","20:00","21:00","22:00","23:00" };

	private Button queding;

	/**
	 * Starts at 1 to match the single wheel left visible below; the time text is not set until a
	 * button or setValue changes the count.
	 */
	private int times=1;

	public TimeDatePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.time_date_picker, this, true);
		time1 = (NumberPicker) findViewById(R.id.time1);
		time1.setMinValue(0);
		time1.setMaxValue(23);
		// Default hours are spread across the day: 6:00, 12:00, 18:00 and 0:00 for wheels one to
		// four.
		time1.setValue(6);
		time1.setDisplayedValues(yyzqs);
		
		time2 = (NumberPicker) findViewById(R.id.time2);
		time2.setMinValue(0);
		time2.setMaxValue(23);
		time2.setValue(12);
		time2.setDisplayedValues(yyzqs);
		
		time3 = (NumberPicker) findViewById(R.id.time3);
		time3.setMinValue(0);
		time3.setMaxValue(23);
		time3.setValue(18);
		time3.setDisplayedValues(yyzqs);
		
		time4 = (NumberPicker) findViewById(R.id.time4);
		time4.setMinValue(0);
		time4.setMaxValue(23);
		time4.setValue(0);
		time4.setDisplayedValues(yyzqs);
		
		
		
		queding = (Button) findViewById(R.id.queding);
		time = (TextView) findViewById(R.id.times);
		
		// Only time1 shows at first, in line with times starting at 1.
		time2.setVisibility(View.GONE);
		time3.setVisibility(View.GONE);
		time4.setVisibility(View.GONE);
		
		findViewById(R.id.jia).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The guard caps the count at 4. After the increment times is at least 2, and each
				// branch shows the first times wheels and hides the rest.
				if (times<4) {
					times++;
					time.setText(times+"次");
					if (times==1) {
						time1.setVisibility(View.VISIBLE);
						time2.setVisibility(View.GONE);
						time3.setVisibility(View.GONE);
						time4.setVisibility(View.GONE);
					}else if (times==2) {
						time1.setVisibility(View.VISIBLE);
						time2.setVisibility(View.VISIBLE);
						time3.setVisibility(View.GONE);
						time4.setVisibility(View.GONE);
					}else if (times==3) {
						time1.setVisibility(View.VISIBLE);
						time2.setVisibility(View.VISIBLE);
						time3.setVisibility(View.VISIBLE);
						time4.setVisibility(View.GONE);
					}else {
						time1.setVisibility(View.VISIBLE);
						time2.setVisibility(View.VISIBLE);
						time3.setVisibility(View.VISIBLE);
						time4.setVisibility(View.VISIBLE);
					}
				}
			}
		});
		findViewById(R.id.jian).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The guard keeps the count at 1 or more, e.g. going from 3 to 2 hides time3 but
				// keeps its value.
				if (times>1) {
					times--;
					time.setText(times+"次");
					if (times==1) {
						time1.setVisibility(View.VISIBLE);
						time2.setVisibility(View.GONE);
						time3.setVisibility(View.GONE);
						time4.setVisibility(View.GONE);
					}else if (times==2) {
						time1.setVisibility(View.VISIBLE);
						time2.setVisibility(View.VISIBLE);
						time3.setVisibility(View.GONE);
						time4.setVisibility(View.GONE);
					}else if (times==3) {
						time1.setVisibility(View.VISIBLE);
						time2.setVisibility(View.VISIBLE);
						time3.setVisibility(View.VISIBLE);
						time4.setVisibility(View.GONE);
					}else {
						time1.setVisibility(View.VISIBLE);
						time2.setVisibility(View.VISIBLE);
						time3.setVisibility(View.VISIBLE);
						time4.setVisibility(View.VISIBLE);
					}
				}
			}
		});

	}
	
	public void setValue(String[] values){
		if (values!=null) {
			// The count comes from the array length; lengths of four or more take the last branch,
			// which reads only the first four entries.
			times=values.length;
			time.setText(times+"次");
			if (times==1) {
				time1.setVisibility(View.VISIBLE);
				// Only the text before the first colon is parsed as the hour, e.g. "8:00" sets the
				// wheel to 8; an empty hour part leaves the wheel's previous value.
				if (!TextUtils.isEmpty(values[0].split(":")[0])) {
					time1.setValue(Integer.parseInt(values[0].split(":")[0]));
				}
				time2.setVisibility(View.GONE);
				time3.setVisibility(View.GONE);
				time4.setVisibility(View.GONE);
			}else if (times==2) {
				time1.setVisibility(View.VISIBLE);
				time2.setVisibility(View.VISIBLE);
				if (!TextUtils.isEmpty(values[0].split(":")[0])) {
					time1.setValue(Integer.parseInt(values[0].split(":")[0]));
				}
				if (!TextUtils.isEmpty(values[1].split(":")[0])) {
					time2.setValue(Integer.parseInt(values[1].split(":")[0]));
				}
				time3.setVisibility(View.GONE);
				time4.setVisibility(View.GONE);
			}else if (times==3) {
				time1.setVisibility(View.VISIBLE);
				time2.setVisibility(View.VISIBLE);
				time3.setVisibility(View.VISIBLE);
				if (!TextUtils.isEmpty(values[0].split(":")[0])) {
					time1.setValue(Integer.parseInt(values[0].split(":")[0]));
				}
				if (!TextUtils.isEmpty(values[1].split(":")[0])) {
					time2.setValue(Integer.parseInt(values[1].split(":")[0]));
				}
				if (!TextUtils.isEmpty(values[2].split(":")[0])) {
					time3.setValue(Integer.parseInt(values[2].split(":")[0]));
				}
				time4.setVisibility(View.GONE);
			}else {
				time1.setVisibility(View.VISIBLE);
				time2.setVisibility(View.VISIBLE);
				time3.setVisibility(View.VISIBLE);
				time4.setVisibility(View.VISIBLE);
				if (!TextUtils.isEmpty(values[0].split(":")[0])) {
					time1.setValue(Integer.parseInt(values[0].split(":")[0]));
				}
				if (!TextUtils.isEmpty(values[1].split(":")[0])) {
					time2.setValue(Integer.parseInt(values[1].split(":")[0]));
				}
				if (!TextUtils.isEmpty(values[2].split(":")[0])) {
					time3.setValue(Integer.parseInt(values[2].split(":")[0]));
				}
				if (!TextUtils.isEmpty(values[3].split(":")[0])) {
					time4.setValue(Integer.parseInt(values[3].split(":")[0]));
				}
			}
		}
	}
	
	public String[] getValue(){
		String[] data;
		// Only the visible wheels are read, each value mapped through yyzqs, e.g. times 2 with
		// values 6 and 12 gives {"6:00", "12:00"}; a count above four still yields four labels.
		if (times==1) {
			data = new String[]{yyzqs[time1.getValue()]};
		}else if (times==2) {
			data = new String[]{yyzqs[time1.getValue()],yyzqs[time2.getValue()]};
		}else if (times==3) {
			data = new String[]{yyzqs[time1.getValue()],yyzqs[time2.getValue()],yyzqs[time3.getValue()]};
		}else {
			data = new String[]{yyzqs[time1.getValue()],yyzqs[time2.getValue()],yyzqs[time3.getValue()],yyzqs[time4.getValue()]};
		}
		return data;
	}

	public Button getQueding() {
		return queding;
	}

}

/*
 * Shows one wheel over the seven fixed labels in yyzqs. setValue selects the index whose label
 * equals the given text, and getValue returns the label at the selected index.
 */
package com.ai.android.picker;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.FrameLayout;

import com.obtenex.user.android.R;

public class DatePicker extends FrameLayout {
	private NumberPicker yyzq;
	private Context mContext;
	private Button queding;
	private String[] yyzqs = { "每天", "每2天", "每3天", "每4天", "每5天", "每6天", "每周" };

	public DatePicker(Context context, AttributeSet supers) {
		super(context, supers);
		mContext = context;
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.date_picker, this, true);
		yyzq = (NumberPicker) findViewById(R.id.yyzq);
		queding = (Button) findViewById(R.id.queding);
	}

	public void setValue(String label) {
		yyzq.setMinValue(0);
		// The range 0–6 matches the seven entries of yyzqs.
		yyzq.setMaxValue(6);
		// Index 0 stays selected when label is empty, null or matches no entry.
		yyzq.setValue(0);
		if (!TextUtils.isEmpty(label)) {
			for (int i = 0; i < yyzqs.length; i++) {
				if (yyzqs[i].equals(label)) {
					yyzq.setValue(i);
					break;
				}
			}
		}
		yyzq.setDisplayedValues(yyzqs);
	}

	public String getValue() {
		return yyzqs[yyzq.getValue()];
	}

	public Button getQueding() {
		return queding;
	}
}

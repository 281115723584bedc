/*
 * Shows a single wheel of seven repeat-interval labels, from every day at value 0 to every week at
 * value 6. It exposes the queding button so a caller can attach its own click handling.
 */
package com.ai.android.picker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.FrameLayout;

import com.obtenex.user.android.R;

/**
 * Picker for a repeat interval, from every day to every week.
 */
public class TizhongPicker extends FrameLayout {

    private Context mContext;

    private NumberPicker yyzq;


    private Button queding;

    private String[] yyzqs = {"每天","每2天","每3天","每4天","每5天","每6天","每周"};

    public TizhongPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.date_picker, this, true);
        yyzq = (NumberPicker)findViewById(R.id.yyzq);
        yyzq.setMinValue(0);
        // The 0–6 range matches the seven yyzqs entries, so each wheel value indexes exactly one
        // label.
        yyzq.setMaxValue(6);
        yyzq.setValue(0);
        yyzq.setDisplayedValues(yyzqs);
        queding = (Button) findViewById(R.id.queding);
    }


    public Button getQueding() {
        return queding;
    }


}

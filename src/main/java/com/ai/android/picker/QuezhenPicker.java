/*
 * Lets the user pick a year and a month, never later than the current month, and reads the choice
 * back as text or through a Calendar. setCalendar stores a Calendar and fills both wheels through
 * updateDate. After that, each wheel change writes its field back into that same Calendar, and a
 * year change re-runs setMonth so the month range follows the year. setCalendar must be called
 * before the wheels are used, because both listeners write into calendar.
 */
package com.ai.android.picker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.FrameLayout;

import com.obtenex.user.android.R;

import java.util.Calendar;
import java.util.Locale;

/**
 * Year and month picker covering the last 61 years up to the current month.
 */
public class QuezhenPicker extends FrameLayout {

    private Context mContext;

    boolean is24Hour = true;

    /**
     * Time taken at construction and never refreshed; it is the upper bound for both year and
     * month.
     */
    private Calendar mCalendar;

    private Calendar calendar;

    private NumberPicker mMonthPicker, mYearPicker;

    private Button queding;

    public QuezhenPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mCalendar = Calendar.getInstance(Locale.getDefault());
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.my_quezhen_picker, this, true);
        mMonthPicker = (NumberPicker) findViewById(R.id.date_month);
        mYearPicker = (NumberPicker) findViewById(R.id.date_year);
        queding = (Button) findViewById(R.id.queding);

        mYearPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (oldVal != newVal) {
                    // The year is stored before setMonth runs so that its comparison against
                    // mCalendar sees the new year.
                    calendar.set(Calendar.YEAR, newVal);
                    setMonth();
                }
            }
        });

        mMonthPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (oldVal != newVal) {
                    // Wheel values are 0-based like Calendar.MONTH, so they are written back with
                    // no shift.
                    calendar.set(Calendar.MONTH, newVal);
                }
            }
        });

    }
    
    public Button getQueding(){
		return queding;
	}

    private void setYear() {
        mYearPicker.setMaxValue(mCalendar.get(Calendar.YEAR));
        // If the current year is Y, the range runs from Y-61 to Y, which is 62 values.
        mYearPicker.setMinValue(mCalendar.get(Calendar.YEAR) - 61);
        mYearPicker.setValue(calendar.get(Calendar.YEAR));

    }

    private void setMonth() {
        // In the current year the month wheel stops at the current month and moves to it, not to
        // calendar's month; any other year allows all twelve months.
        if (mCalendar.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)) {
            int month = mCalendar.get(Calendar.MONTH);
            mMonthPicker.setMaxValue(month);
            mMonthPicker.setMinValue(0);
            mMonthPicker.setValue(month);
            
            // Labels run from 1 to month+1 over the 0-based values, e.g. current month index 4
            // gives five labels, 1月 to 5月.
            String[] months = new String[month+1];
            for (int i = 1; i <= month+1; i++) {
				months[i-1] = String.valueOf(i)+"月";
			}
            mMonthPicker.setDisplayedValues(months);

        } else {
        	mMonthPicker.setMaxValue(11);
            mMonthPicker.setMinValue(0);
            mMonthPicker.setValue(calendar.get(Calendar.MONTH));
            
            String[] months = new String[12];
            for (int i = 1; i <= 12; i++) {
				months[i-1] = String.valueOf(i)+"月";
			}
            mMonthPicker.setDisplayedValues(months);
        }

    }

    private void updateDate() {
        this.setYear();
        this.setMonth();
    }
    
    /**
     * Returns the selected date as "yyyy-MM".
     */
    public String getDate() {
        // The 0-based month is shifted by one and padded to two digits, e.g. year Y with month
        // value 2 gives "Y-03".
        String date = mYearPicker.getValue()+"-"+(mMonthPicker.getValue()+1<10 ? "0"+(mMonthPicker.getValue()+1): mMonthPicker.getValue()+1);
        return date;
    }

    /**
     * Get the calendar of this picker
     * 
     * @return the calendar of this picker
     */
    public Calendar getCalendar() {
        return calendar;
    }

    /**
     * Set the calendar of this picker
     * 
     * @param cal the Calendar,can be null,if so,the current time minus 25
     *            years will be set to the picker
     */
    public void setCalendar(Calendar cal) {
        // With null the default is now minus 25 years; a non-null argument is stored itself, so
        // later wheel changes write into the caller's Calendar.
        Calendar calendars = Calendar.getInstance(Locale.getDefault());  
        calendars.add(Calendar.YEAR,  -25);  
        if(cal!=null){
            calendars=cal;
        }
        this.calendar =calendars;
        updateDate();
   }
  
}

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
 * Hour and minute picker that does not allow a time later than now when the
 * selected day is today.
 */
public class MinusPicker extends FrameLayout {

    private Context mContext;

    boolean is24Hour = true;

    private Calendar mCalendar;

    private Calendar calendar;

    private NumberPicker mMonthPicker, mYearPicker;


    private Button queding;


    /**
     * The current time is read once here, so the today limits keep the time of construction and do
     * not move while the view stays open.
     */
    public MinusPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mCalendar = Calendar.getInstance(Locale.getDefault());
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.my_minus_picker, this, true);
        mMonthPicker = (NumberPicker) findViewById(R.id.date_month);
        mYearPicker = (NumberPicker) findViewById(R.id.date_year);
        queding = (Button)findViewById(R.id.queding);

        // The year picker holds the hour of day. The hour is written into calendar before setMinute
        // so the minute limit is worked out for the new hour.
        mYearPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (oldVal != newVal) {
                	calendar.set(Calendar.HOUR_OF_DAY, newVal);
                    setMinute();
                }
            }
        });

        mMonthPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (oldVal != newVal) {
                	calendar.set(Calendar.MINUTE, newVal);
                }
            }
        });

    }
    public Button getQueding(){
		return queding;
	}

    /**
     * On today's date hours run from 0 to the current hour. On any other day all 24 hours are open
     * and the value goes back to 0.
     */
    private void setHour() {
    	if (mCalendar.get(Calendar.YEAR) == calendar.get(Calendar.YEAR) && mCalendar.get(Calendar.MONTH) == calendar.get(Calendar.MONTH) && mCalendar.get(Calendar.DAY_OF_MONTH) == calendar.get(Calendar.DAY_OF_MONTH)) {
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            mYearPicker.setMaxValue(mCalendar.get(Calendar.HOUR_OF_DAY));
            mYearPicker.setMinValue(0);
            mYearPicker.setValue(hour);
        } else {
            mYearPicker.setMaxValue(23);
            mYearPicker.setMinValue(0);
            mYearPicker.setValue(0);

        }

    }

    /**
     * Minutes are capped only when calendar is today and its hour is the current hour. At 14:37
     * with hour 14 the range is 0 to 37; otherwise it is 0 to 59.
     */
    private void setMinute() {
    	if (mCalendar.get(Calendar.YEAR) == calendar.get(Calendar.YEAR) && mCalendar.get(Calendar.MONTH) == calendar.get(Calendar.MONTH) && mCalendar.get(Calendar.DAY_OF_MONTH) == calendar.get(Calendar.DAY_OF_MONTH) && mCalendar.get(Calendar.HOUR_OF_DAY) == calendar.get(Calendar.HOUR_OF_DAY)) {
            int minute = calendar.get(Calendar.MINUTE);
            mMonthPicker.setMaxValue(mCalendar.get(Calendar.MINUTE));
            mMonthPicker.setMinValue(0);
            mMonthPicker.setValue(minute);

        } else {
            mMonthPicker.setMaxValue(59);
            mMonthPicker.setMinValue(0);
            mMonthPicker.setValue(calendar.get(Calendar.MINUTE));

        }

    }

	private void updateDate() {
        this.setHour();
        this.setMinute();
    }

    /**
     * Returns the selected time as "H:mm".
     */
    public String getDate() {
        // The hour is not padded and the minute is padded to two digits, so hour 9 and minute 5
        // give "9:05".
        String date = mYearPicker.getValue()+":"+(mMonthPicker.getValue()<10 ? "0"+mMonthPicker.getValue(): mMonthPicker.getValue());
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
    	
    	Calendar calendars = Calendar.getInstance(Locale.getDefault());  
    	calendars.add(Calendar.YEAR,  -25);  
    	if(cal!=null){
    		calendars=cal;
    	}
        // The given Calendar is kept, not copied, so picker changes are written into the caller's
        // object. A null gives a date 25 years back, which is never today, so no limit applies.
        this.calendar =calendars;
        updateDate();
   }
  
}

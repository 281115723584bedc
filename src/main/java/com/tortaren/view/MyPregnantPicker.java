/*
 * Two NumberPickers inflated from my_pregnant_picker pick a count of years and months, which
 * getDate shows as "N年M月". Ranges and labels are set only by setCalendar, so it must be called
 * before the pickers are used. Value changes are written into calendar's YEAR and MONTH fields,
 * but getDate reads the pickers directly. The confirm and cancel buttons are exposed so the host
 * can attach its own listeners.
 */
package com.tortaren.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.FrameLayout;

import com.obtenex.user.android.R;

import java.util.Calendar;
import java.util.Locale;

/**
 * 自定义时间选择器，就是主打一个与众不同
 */
public class MyPregnantPicker extends FrameLayout {

    private Context mContext;

    private NumberPicker mYearPicker;
    private NumberPicker mMonthPicker;

    private Button queding;
    private Button cancle;

    private Calendar calendar;

    public MyPregnantPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        calendar = Calendar.getInstance(Locale.getDefault());
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaching to this FrameLayout makes the inflated children its own, so the findViewById
        // calls below find them.
        inflater.inflate(R.layout.my_pregnant_picker, this, true);

        mMonthPicker = (NumberPicker) findViewById(R.id.pregnant_date_month);
        mYearPicker = (NumberPicker) findViewById(R.id.pregnant_date_year);
        queding = (Button)findViewById(R.id.pregnant_queding);
        cancle = (Button)findViewById(R.id.pregnant_mytimer_cancle);

        mYearPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if(oldVal != newVal){
                    // The picked count is stored as the year itself; picking 3 sets YEAR to 3, not
                    // three years from now.
                    calendar.set(Calendar.YEAR, newVal);
                }
            }
        });

        mMonthPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if(oldVal != newVal){
                    // Month values run 0..12 and go straight into Calendar.MONTH, which counts
                    // January as 0.
                    calendar.set(Calendar.MONTH, newVal);
                }
            }
        });
    }

    public Button getQueding(){
        return queding;
    }

    public Button getCancle(){
        return cancle;
    }

    /**
     * 设置年份，0到25年
     */
    private void setYear(){
        mYearPicker.setMaxValue(25);
        mYearPicker.setMinValue(0);

        // Labels must match the range in count: 0..25 inclusive is 26 entries.
        String[] yearString = new String[26];
        for(int i = 0; i <= 25; i++){
            yearString[i] = String.valueOf(i);
        }
        mYearPicker.setDisplayedValues(yearString);
    }


    private void setMonth(){
        mMonthPicker.setMaxValue(12);
        mMonthPicker.setMinValue(0);

        // 0..12 inclusive gives 13 labels.
        String[] monthString = new String[13];
        for(int i = 0; i <= 12; i++){
            monthString[i] = String.valueOf(i);
        }
        mMonthPicker.setDisplayedValues(monthString);
    }

    private void updateDate(){
        setYear();
        setMonth();
    }

    public String getDate(){
        //关键逻辑，返回格式化处理的字符串数据。
        String returnDate = mYearPicker.getValue() + "年" + mMonthPicker.getValue() + "月";
        return returnDate;
    }
    public Calendar getCalendar() {
        return calendar;
    }

    public void setCalendar(Calendar calendar) {
        // The caller's Calendar is kept by reference, so the listeners change the caller's object.
        this.calendar = calendar;
        // Sets ranges and labels only; the picker values are not taken from the new calendar.
        updateDate();
    }



}

/*
 * Date picker built from my_time_picker whose year, month and day NumberPickers offer only dates
 * from today up to five years ahead. mCalendar holds the construction time as the lower bound.
 * calendar is the selected date, supplied by setCalendar and edited by the listeners. setCalendar
 * must run before use, because it sets the ranges and labels and calendar is null until then. A
 * year change rebuilds months and days, a month change rebuilds days, and getDate reads the three
 * pickers into "yyyy-MM-dd".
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
public class MytimePicker extends FrameLayout {

    private Context mContext;

    private NumberPicker mYearPicker;
    private NumberPicker mMonthPicker;
    private NumberPicker mDayPicker;

    boolean is24Hour = true;
    private Button queding;
    private Button cancle;

    /**
     * Shared by reference with whoever passed it to setCalendar, so the picker's edits change that
     * caller's object.
     */
    private Calendar calendar;
    /**
     * Taken once at construction; it is the earliest selectable date for the whole life of the
     * view.
     */
    private Calendar mCalendar;
    private NumberPicker hourPicker;

    public MytimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        mCalendar = Calendar.getInstance(Locale.getDefault());
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.my_time_picker, this, true);

        mDayPicker = (NumberPicker) findViewById(R.id.date_day);
        mMonthPicker = (NumberPicker) findViewById(R.id.date_month);
        mYearPicker = (NumberPicker) findViewById(R.id.date_year);
        queding = (Button)findViewById(R.id.queding);
        cancle = (Button)findViewById(R.id.mytimer_cancle);

        mYearPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if(oldVal != newVal){
                    // If the new year is the current one, setMonth may move calendar forward to
                    // today before setDay rebuilds the days.
                    calendar.set(Calendar.YEAR, newVal);
                    setMonth();
                    setDay();
                }
            }
        });

        mMonthPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if(oldVal != newVal){
                    // Day 31 would roll into the next month; the new month's last day is kept instead.
                    int day = calendar.get(Calendar.DAY_OF_MONTH);
                    calendar.set(Calendar.DAY_OF_MONTH, 1);
                    calendar.set(Calendar.MONTH, newVal);
                    // For example, 31 January changed to February of a non-leap year gives min(31,
                    // 28), the 28th.
                    calendar.set(Calendar.DAY_OF_MONTH, Math.min(day, calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
                    // Rebuilds the day labels for the new month's length, and in the current month
                    // also clamps to today.
                    setDay();
                }
            }
        });

        mDayPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if(oldVal != newVal){
                    // Day values are real day-of-month numbers, so they go into the calendar
                    // unchanged.
                    calendar.set(Calendar.DAY_OF_MONTH, newVal);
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

    private void setYear(){
        // The range is six years, the current one and the next five. After each updateDate the
        // picker shows the current year, whatever year calendar holds.
        mYearPicker.setMinValue(mCalendar.get(Calendar.YEAR));
        mYearPicker.setMaxValue(mCalendar.get(Calendar.YEAR) + 5);
        mYearPicker.setValue(mCalendar.get(Calendar.YEAR));

    }

    private void setDay(){
        // In the current year and month, days start at today's day of month, e.g. the 20th of a
        // 30-day month gives 20..30, which is 11 labels; a selected day before it moves to today.
        if(mCalendar.get(Calendar.YEAR) == calendar.get(Calendar.YEAR) && mCalendar.get(Calendar.MONTH) == calendar.get(Calendar.MONTH)) {
            // before compares whole instants, so an earlier time on the same day is also replaced
            // by mCalendar's full time.
            if(calendar.before(mCalendar)){
                calendar.setTime(mCalendar.getTime());
            }
            int maxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
            int minDay = mCalendar.get(Calendar.DAY_OF_MONTH);

            mDayPicker.setMaxValue(maxDay);
            mDayPicker.setMinValue(minDay);
            mDayPicker.setValue(calendar.get(Calendar.DAY_OF_MONTH));

            // Sized to the picker's range so that each value has exactly one label.
            String[] maxDayString = new String[maxDay - minDay + 1];
            for (int i = minDay; i <= maxDay; i++) {
                maxDayString[i - minDay] = String.valueOf(i);
            }
            mDayPicker.setDisplayedValues(maxDayString);
        }else{
            int maxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
            // For a Gregorian month this is 1, so a 30-day month gets 30 labels.
            int minDay = calendar.getActualMinimum(Calendar.DAY_OF_MONTH);

            mDayPicker.setMaxValue(maxDay);
            mDayPicker.setMinValue(minDay);

            String[] maxDayString = new String[maxDay - minDay + 1];
            for (int i = minDay; i <= maxDay; i++) {
                maxDayString[i - minDay] = String.valueOf(i);
            }
            mDayPicker.setDisplayedValues(maxDayString);
        }
    }


    private void setMonth(){
        // Picker values are Calendar.MONTH (0-based) and labels are 1-based; for example MONTH 8
        // gives values 8..11, labels "9".."12", and an array of 12-8=4. In the current year they
        // start at today's month, and a selected date before today moves to today.
        if(mCalendar.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)) {
            //当前年
            if(calendar.before(mCalendar)){
                calendar.setTime(mCalendar.getTime());
            }
            int minMonth = mCalendar.get(Calendar.MONTH);
            int maxMonth = 12;
            // Values are the 0-based months 0..11, while the labels below read 1..12.
            mMonthPicker.setMaxValue(maxMonth - 1);
            mMonthPicker.setMinValue(minMonth);
            mMonthPicker.setValue(calendar.get(Calendar.MONTH));

            String[] monthString = new String[maxMonth - minMonth];
            for (int i = minMonth + 1; i <= maxMonth; i++) {
                monthString[i - 1 - minMonth] = String.valueOf(i);
            }
            mMonthPicker.setDisplayedValues(monthString);
        }else{
            //当前年份以外的
            int maxMonth = 12;
            int minMonth = 0;
            mMonthPicker.setMaxValue(maxMonth - 1);
            mMonthPicker.setMinValue(minMonth);

            String[] monthString = new String[maxMonth - minMonth];
            // Label i goes to slot i-1, so value 0 shows "1" and value 11 shows "12".
            for (int i = 1; i <= maxMonth; i++) {
                monthString[i - 1] = String.valueOf(i);
            }
            mMonthPicker.setDisplayedValues(monthString);
        }
    }

    /**
     * The order matters: setMonth may move calendar to today, and setDay then builds the days from
     * the corrected month.
     */
    private void updateDate(){
        setYear();
        setMonth();
        setDay();
    }

    public String getDate(){
        //关键逻辑，返回格式化处理的字符串数据。
        String returnDate = mYearPicker.getValue() + "-" + (mMonthPicker.getValue() + 1 < 10 ? "0" + (mMonthPicker.getValue() + 1) : (mMonthPicker.getValue() + 1)) + "-" + (mDayPicker.getValue() < 10 ? "0" + mDayPicker.getValue() : mDayPicker.getValue());
        return returnDate;
    }
    public Calendar getCalendar() {
        return calendar;
    }

    public void setCalendar(Calendar calendar) {
        // Kept by reference rather than copied; the listeners and the clamping in setMonth and
        // setDay modify this same object.
        this.calendar = calendar;
        updateDate();
    }



}

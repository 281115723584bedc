package com.tortaren.json;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeExchange {

    /**
     * Parses a "yyyy-MM-dd" date in the default time zone and returns seconds since the epoch as
     * text; unparseable, empty or null input returns "0".
     */
    @SuppressLint("SimpleDateFormat")
    public static String getTimestamp(String str_time){
        long timestamp = 0;
        SimpleDateFormat dateformat=new SimpleDateFormat("yyyy-MM-dd");//设置想要转化的时间格式

        Date date = null;//默认时间
        try{
            if(!TextUtils.isEmpty(str_time)){
                date = dateformat.parse(str_time);
            }
        }catch (ParseException e){
            str_time = "";
            e.printStackTrace();
        }

        // Clearing str_time on a parse failure, and skipping an empty or null one, is what keeps
        // date.getTime() from being reached while date is still null.
        if(!TextUtils.isEmpty(str_time)){
            timestamp=date.getTime();
        }
        Log.e("转化为的时间戳---",timestamp+"");

        // 时间戳转时间
        Date d = new Date(timestamp);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Log.e("转换后的时间",sdf.format(d));

        // Converts milliseconds to seconds, e.g. 1500000000000 becomes "1500000000".
        return String.valueOf(timestamp/1000);
    }
    //返回long类型
    @SuppressLint("SimpleDateFormat")
    public static long getTimestampLong(String str_time){
        long timestamp = 0;
        SimpleDateFormat dateformat=new SimpleDateFormat("yyyy-MM-dd");//设置想要转化的时间格式

        Date date = null;//默认时间
        try{
            if(!TextUtils.isEmpty(str_time)){
                date = dateformat.parse(str_time);
            }else{
                str_time = "";
            }
        }catch (ParseException e){
            str_time = "";
        }

        if(!TextUtils.isEmpty(str_time)){
            timestamp=date.getTime();
        }

        return timestamp;
    }

}

/*
 * Reports whether a millisecond timestamp falls on today's date in the device's default time zone.
 */
package com.prilatia.dialog.utils;

import java.util.Calendar;

public class TimeUtil {
    /**
     * 判断时间戳是否是今天
     */
    public static boolean isToday(Long time){
        Calendar nowCalendar = Calendar.getInstance();
        nowCalendar.setTimeInMillis(time);

        int lastYear=nowCalendar.get(Calendar.YEAR);
        int lastmouth=nowCalendar.get(Calendar.MONTH);
        int lastday=nowCalendar.get(Calendar.DAY_OF_MONTH);

        // The same Calendar is reused: fields for the given time are read first, then it is reset
        // to now for the comparison. A null argument throws on unboxing.
        nowCalendar.setTimeInMillis(System.currentTimeMillis());
        return lastYear==nowCalendar.get(Calendar.YEAR)&&lastmouth==nowCalendar.get(Calendar.MONTH)&&lastday==nowCalendar.get(Calendar.DAY_OF_MONTH);
    }
}

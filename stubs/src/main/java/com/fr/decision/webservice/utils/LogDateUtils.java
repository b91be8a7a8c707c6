/*
 * Stand-in for FineReport's com.fr.decision.webservice.utils.LogDateUtils: calendar arithmetic of the log views
 * in this server's time zone (months numbered 1 to 12).
 */
package com.fr.decision.webservice.utils;

import java.util.Calendar;
import java.util.Date;

public class LogDateUtils {

    public static int getYearOfDate(Date date) {
        return calendar(date).get(Calendar.YEAR);
    }

    public static int getMonthOfDate(Date date) {
        return calendar(date).get(Calendar.MONTH) + 1;
    }

    public static int getDaysOfMonth(Date date) {
        return calendar(date).getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    public static Date createTime(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, day);
        return calendar.getTime();
    }

    public static Date createTime(Date date, int hour, int minute, int second, int millisecond) {
        Calendar calendar = calendar(date);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, second);
        calendar.set(Calendar.MILLISECOND, millisecond);
        return calendar.getTime();
    }

    private static Calendar calendar(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }
}

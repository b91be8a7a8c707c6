/*
 * Computes the first and last instants of the previous month in the default time zone, both
 * derived from a calendar set to midnight on the first day of the current month.
 */
package com.fr.analysis.cloud;

import java.util.Calendar;
import java.util.Date;

/**
 * 上个月的起止时刻
 */
public class DateUtils {

    public static Date getPrevMonthFirst() {
        Calendar calendar = getMonthFirst();
        // Calendar.add carries into the year, so in January this gives the first of December of
        // the year before.
        calendar.add(Calendar.MONTH, -1);
        return calendar.getTime();
    }

    public static Date getPrevMonthLast() {
        Calendar calendar = getMonthFirst();
        // One millisecond before this month's first instant is 23:59:59.999 on the last day of the
        // previous month, however many days it has.
        calendar.add(Calendar.MILLISECOND, -1);
        return calendar.getTime();
    }

    private static Calendar getMonthFirst() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }
}

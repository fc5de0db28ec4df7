/*
 * Turns server timestamps of the form yyyy-MM-dd HH:mm:ss, epoch millisecond strings and Date
 * values into the date and time texts the app shows, using formatters held in static fields. The
 * String-taking methods parse with date1. When parsing fails they print the stack trace and carry
 * on with the current time, so a bad timestamp shows as now instead of throwing. getTimeRange and
 * the end part of getExpectTimeRange are built on getHm.
 */
package com.calvedor.sender.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class DateUtil {
    static SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Layout of the server timestamps that every String-taking method here parses.
     */
    static SimpleDateFormat date1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    static SimpleDateFormat date2 = new SimpleDateFormat("yyyy.MM.dd  HH");
    static SimpleDateFormat date3 = new SimpleDateFormat("HH");
    static SimpleDateFormat date4 = new SimpleDateFormat("yyyy.MM.dd");
    static SimpleDateFormat date5 = new SimpleDateFormat("HH:mm");
    static SimpleDateFormat date6 = new SimpleDateFormat("yyyy/MM/dd HH:mm");
    static SimpleDateFormat date7 = new SimpleDateFormat("MM月dd日  HH:mm");

    public static String getPickTime2(String date) {
        Date d = null;
        try {
            d = date1.parse(date);
        } catch (Exception e) {
            d = new Date();
            e.printStackTrace();
        }

        // Seconds are dropped, so a 12:00:45 timestamp prints as yyyy/MM/dd 12:00.
        return date6.format(d);
    }

    public static String getDate(String dateString) {
        Date d = null;
        try {
            d = date1.parse(dateString);
        } catch (Exception e) {
            d = new Date();
            e.printStackTrace();
        }
        return date.format(d);
    }

    public static String getDate(Date da) {
        return date.format(da);
    }

    public static long getServerSecs(String date) {
        Date d = null;
        try {
            d = date1.parse(date);
        } catch (Exception e) {
            d = new Date();
            e.printStackTrace();
        }
        // The result is milliseconds since the epoch, as Date.getTime gives them, with the text
        // read in the default time zone.
        return d.getTime();
    }

    /**
     * 2015-01-02 12:00:00 = 01月02日  12:00
     */
    public static String getPickTime(String date) {
        Date d = null;
        try {
            d = date1.parse(date);
        } catch (Exception e) {
            d = new Date();
            e.printStackTrace();
        }
        return date7.format(d);
    }

    public static String getHm(String date) {
        Date d = null;
        try {
            d = date1.parse(date);
        } catch (Exception e) {
            d = new Date();
            e.printStackTrace();
        }
        // Keeps only hour and minute, so 12:05:30 gives 12:05.
        return date5.format(d);
    }

    /**
     * start / end 为毫秒时间戳
     *
     * @return 2015/01/02 12:00-14:00
     */
    public static String getExpectTimeRange(String start, String end) {
        // start and end must be decimal epoch milliseconds. A non-numeric value throws
        // NumberFormatException here, before any fallback.
        String s = date1.format(new Date(Long.parseLong(start)));
        String e = date1.format(new Date(Long.parseLong(end)));

        Date d = null;
        try {
            // Parsing the text that was just formatted drops the milliseconds of start before
            // date6 renders its date and time.
            d = date1.parse(s);
        } catch (ParseException e1) {
            d = new Date();
            e1.printStackTrace();
        }

        // Only start supplies the date, and end adds just its HH:mm, so a range that crosses
        // midnight still shows the start day.
        return date6.format(d) + "-" + getHm(e);
    }


    /**
     * 获取当前时间
     */
    public static String getCurrentDate() {
        return date1.format(new Date());
    }

    public static String getWeekOfDate(Date dt) {
        String[] weekDays = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
        Calendar cal = Calendar.getInstance();
        cal.setTime(dt);

        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting one indexes
        // weekDays, which starts at Sunday; Wednesday is 4 and picks index 3.
        int w = cal.get(Calendar.DAY_OF_WEEK) - 1;
        if (w < 0)
            w = 0;

        return weekDays[w];
    }

    public static Date getServerDate(String date) {
        Date d = null;
        try {
            d = date1.parse(date);
        } catch (Exception e) {
            d = new Date();
            e.printStackTrace();
        }

        return d;
    }

    public static String getMyDate(Date dt, Date now) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        formatter.format(now);
        Calendar c = new GregorianCalendar();
        c.setTime(now);
        Calendar c2 = new GregorianCalendar();
        c2.setTime(now);
        String t1 = formatter.format(c.getTime());
        c.add(Calendar.DAY_OF_MONTH, 1);
        formatter.format(c.getTime());
        c2.add(Calendar.DAY_OF_MONTH, 2);
        formatter.format(c2.getTime());
        // Only the yyyy-MM-dd texts are compared, so the time of day does not matter: 23:00 and
        // 08:00 on the same day as now both give the today label.
        String dateString = formatter.format(dt);

        if (t1.equals(dateString)) {
            dateString = "今天";
        }

        return dateString;
    }

    public static String getCommonDate(Date dt) {
        SimpleDateFormat formatter = new SimpleDateFormat("MM/dd");
        return formatter.format(dt);
    }

    public static String getTimeRange(String start, String end) {
        // Each end goes through getHm on its own, so an end that cannot be parsed falls back to
        // the current time by itself.
        return getHm(start) + " - " + getHm(end);
    }
}

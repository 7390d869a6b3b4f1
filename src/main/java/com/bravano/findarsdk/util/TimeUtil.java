/*
 * Time formatting and parsing helpers. These cover formatted current times, timestamp file names,
 * millisecond-to-clock strings and back, and string checks on date-time text. Each call builds its
 * own SimpleDateFormat, which uses the default locale and time zone.
 */
package com.bravano.findarsdk.util;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtil {

    public static String getCurrentTime(String format) {
        long mseconds = System.currentTimeMillis();
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(mseconds);
        Date d = new Date(mseconds);
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        String date_string = sdf.format(d);
        return date_string;
    }

    public static String formatFileName(Date date) {
        // Produces a 17-digit timestamp down to milliseconds, so names sort chronologically as
        // strings.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");

        return sdf.format(date);
    }

    public static String formatDataVideoDate(long mesconds) {
        Date date = new Date(mesconds);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm");

        return sdf.format(date);
    }

    public static String formatDataVideoDate(Date date) {

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");

        return sdf.format(date);
    }

    public static String formatDataYear(Date date) {

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy");

        return sdf.format(date);
    }

    /**
     * Example: 3723000 ms is 3723 s, which gives h=1, m=2, s=3 and "01:02:03". Under one second
     * gives "00:00:00". Beyond 99 hours gives "99:99:99".
     */
    public static String msec2HMS(int intMesconds) {
        int second = intMesconds / 1000;
        if (second <= 0) {
            return "00:00:00";
        }

        int h = second / 3600;
        if (h > 99) {
            return "99:99:99";
        }

        int m = (second % 3600) / 60;
        int s = second % 60;
        String strH, strM, strS;
        strH = String.valueOf(h);
        strM = String.valueOf(m);
        strS = String.valueOf(s);
        if (h < 10) {
            strH = "0" + strH;
        }

        if (m < 10) {
            strM = "0" + strM;
        }

        if (s < 10) {
            strS = "0" + strS;
        }

        String strTime = strH + ":" + strM + ":" + strS;
        return strTime;
    }

    public static boolean isFutureTime(String surpassTime) {

        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        String currentTime = df.format(new Date()); // new Date()为获取当前系统时间
        // A plain string comparison. It matches time order only when surpassTime uses the same
        // fixed-width "yyyy-MM-dd HH:mm:ss.SSS" layout.
        return surpassTime.compareTo(currentTime) > 0;

    }

    /**
     * Each colon-separated part is weighted by a power of 60 from the right. Example: "1:02:03"
     * gives 3600 + 120 + 3 = 3723, then 3723000 ms. Non-numeric parts add nothing but still hold
     * their position. The compound += casts the double back to int.
     */
    public static int time2Msec(String arg) {
        String[] format = arg.split(":");
        int sum = 0;
        for (int i = 0; i < format.length; i++) {
            if (isNumeric(format[i])) {
                sum += Integer.valueOf(format[i])
                        * Math.pow(60, (format.length - i - 1));
            }
        }
        return sum * 1000;
    }

    public static boolean isNumeric(String str) {
        // An empty string returns true because the loop never runs.
        int i = str.length();
        while (--i >= 0) {
            if (!Character.isDigit(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static String getTimeFormat(String timeStr) {
        String correctTime = "yyyy/MM/dd HH:mm:ss";
        // Drops everything from the last dot, such as fractional seconds, but only when the text
        // is at least 19 characters long.
        if (timeStr.length() >= correctTime.length() && timeStr.lastIndexOf(".") >= 0)
            return timeStr.substring(0, timeStr.lastIndexOf("."));
        return timeStr;
    }

    public static String getTimeExceptSec(String timeStr) {
        String correctTime = "yyyy/MM/dd HH:mm:ss";
        if (timeStr.length() >= correctTime.length())
            return timeStr.substring(0, timeStr.lastIndexOf(":"));
        return timeStr;
    }

    public static String translate(String strDate, String strFormDate, String strToDate) {

        /* 根据参数创建日期对象 */
        SimpleDateFormat sfComparison = new SimpleDateFormat(strFormDate);
        Date date = null;
        try {
            date = sfComparison.parse(strDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // A parse failure is printed and reported as null.
        if (date == null) {
            return null;
        }

        SimpleDateFormat sfResult = new SimpleDateFormat(strToDate);
        return sfResult.format(date);
    }

    public static String msec2MS(int intMesconds) {
        int totalSecond = intMesconds / 1000;
        if (totalSecond <= 0) {
            return "00:00";
        }

        // 59:59
        int m = totalSecond / 60;
        int s = totalSecond % 60;
        int h = m / 60;
        if (h > 0) {
            return "59:59";
        }
        String strM = String.valueOf(m);
        String strS = String.valueOf(s);

        if (m < 10) {
            strM = "0" + strM;
        }
        if (s < 10) {
            strS = "0" + strS;
        }

        String strTime = strM + ":" + strS;
        return strTime;
    }

    public static String HMS2MS(String arg) {
        if (TextUtils.isEmpty(arg))
            return arg;
        // Goes through milliseconds. "02:05" stays "02:05", but any input of an hour or more, such
        // as "1:02:03", becomes "59:59".
        int msec = TimeUtil.time2Msec(arg);
        String result = TimeUtil.msec2MS(msec);
        return result;
    }

    public static boolean compareTime(String time1, String time2) {
        // Removes dashes, whitespace and colons, then compares as numbers. Example: "12:30"
        // becomes 1230. Both inputs need the same field layout, or the numbers do not line up.
        long longtime1 = Long.valueOf(time1.replaceAll("[-\\s:]", ""));
        long longtime2 = Long.valueOf(time2.replaceAll("[-\\s:]", ""));
        return longtime1 <= longtime2;
    }

}

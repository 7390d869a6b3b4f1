/*
 * Formats and compares time strings. The msec2HMS and msec2MS methods turn milliseconds into
 * zero-padded clock text. HMS2MS goes the other way through time2Msec and then msec2MS. The
 * comparison methods assume both strings use the same zero-padded layout, because they compare
 * text or digits, not parsed dates.
 */
package com.garvelio.poohar.util;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtil {

  /**
   * 获取当前时间
   * @param formate 时间格式
   * @return
   */
  public static String getCurrentTime(String formate) {
    long timeMillis = System.currentTimeMillis();
    Calendar cal = Calendar.getInstance();
    cal.setTimeInMillis(timeMillis);
    Date date = new Date(timeMillis);
    // The pattern follows SimpleDateFormat syntax and uses the default locale and time zone.
    SimpleDateFormat dateFormat = new SimpleDateFormat(formate);
    return dateFormat.format(date);
  }

  /**
   * 把时间转化成 时：分：秒
   * @param msec 毫秒
   */
  public static String msec2HMS(int msec) {
    String strTime = "00:00:00";
    int HOUR_SEC = 60 * 60;
    // Fractions of a second are dropped, and zero or negative input gives "00:00:00".
    int sec = msec / 1000;
    if (sec <= 0) {
      return strTime;
    } else {
      int h = sec / HOUR_SEC;
      // 100 hours or more cannot fit in two digits, so a fixed cap string is returned.
      if (h > 99) {
        return "99:99:99";
      }
      sec = sec % HOUR_SEC;
      int m = sec / 60;
      sec = sec % 60;
      String strh = String.valueOf(h);
      String strm = String.valueOf(m);
      String strs = String.valueOf(sec);
      if (h < 10)
        strh = "0" + strh;
      if (m < 10)
        strm = "0" + strm;
      if (sec < 10)
        strs = "0" + strs;
      // For 3723000 ms: 3723 s gives h = 1, m = 2 and s = 3, so the result is "01:02:03".
      strTime = strh + ":" + strm + ":" + strs;
    }
    return strTime;
  }

  /**
   * 把时间转化成 分：秒
   * @param msec 毫秒
   */
  public static String msec2MS(int msec) {
    String strTime = "00:00";
    int sec = msec / 1000;
    if (sec <= 0) {
      return strTime;
    } else {
      int m = sec / 60;
      sec = sec % 60;
      int h = m / 60;
      // Anything of an hour or more is capped at "59:59"; for example 3600000 ms gives m = 60, h =
      // 1 and the cap.
      if (h > 0) {
        return "59:59";
      }
      String strm = String.valueOf(m);
      String strs = String.valueOf(sec);
      if (m < 10)
        strm = "0" + strm;
      if (sec < 10)
        strs = "0" + strs;
      strTime = strm + ":" + strs;
    }
    return strTime;
  }

  /**
   * 时分秒 转化成 分秒
   * @param hms
   * @return String
   */
  public static String HMS2MS(String hms) {
    if (!TextUtils.isEmpty(hms)) {
      // For "01:02:03", time2Msec gives 3723000 and msec2MS caps it to "59:59"; "02:03" becomes
      // 123000 and then "02:03".
      int ms = time2Msec(hms);
      return msec2MS(ms);
    }
    return hms;
  }

  /**
   * 把时间转化为ms
   * @param time 需要转化成millisecond的时间
   * @return int毫秒
   */
  public static int time2Msec(String time) {
    int totalS = 0;
    String[] strArray = time.split(":");
    for (int i = 0; i < strArray.length; i++) {
      if (NumberUtil.isNumeric(strArray[i])) {
        // Each field is weighted by its position from the right. For "1:02:03" this gives 1*3600 +
        // 2*60 + 3 = 3723, so 3723000 ms is returned. A non-numeric field adds nothing but still
        // keeps its place.
        totalS += Integer.valueOf(strArray[i]) * Math.pow(60, strArray.length - i - 1);
      }
    }
    return totalS * 1000;
  }

  /**
   * 判断时间是否大于当前时间
   * @param time 需要判断的时间
   * @return boolean
   */
  public static boolean isFutureTime(String time) {
    String currentTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date());
    // The comparison is of text, which matches time order only when time uses this same
    // zero-padded pattern.
    return time.compareTo(currentTime) > 0 ? true : false;
  }

  /**
   * 获取up_time时间，去掉最后一个"."之后的部分
   * @param time 时间字符串
   * @return String
   */
  public static String getTimeFormat(String time) {
    String dateString = time;
    String format = "yyyy/MM/dd HH:mm:ss";
    // Cuts at the last "." once the length is reached; a string without one is kept whole.
    if (dateString.length() >= format.length() && dateString.lastIndexOf(".") >= 0) {
      dateString = dateString.substring(0, dateString.lastIndexOf("."));
    }
    return dateString;
  }

  /**
   * 获取up_time时间，去掉秒
   * @param time 时间字符串
   * @return String
   */
  public static String getTimeExceptSec(String time) {
    String dateString = time;
    String format = "yyyy/MM/dd HH:mm:ss";
    // Strings shorter than the pattern are returned unchanged; longer ones lose everything from
    // the last colon on, so "HH:mm:ss" becomes "HH:mm". The string must contain a colon.
    if (dateString.length() >= format.length()) {
      dateString = dateString.substring(0, dateString.lastIndexOf(":"));
    }
    return dateString;
  }

  public static String translate(String strDate, String srcFormat, String dstFormat) {
    Date date = null;
    SimpleDateFormat formatter = new SimpleDateFormat(srcFormat);
    try {
      date = formatter.parse(strDate);
    } catch (ParseException e) {
      e.printStackTrace();
    }
    // Returns null when strDate does not match srcFormat.
    if (date == null) {
      return null;
    }
    formatter = new SimpleDateFormat(dstFormat);
    return formatter.format(date);
  }
  
  /**
   * 判断time1是否小于等于time2 
   * @param time1 String
   * @param time2 String
   * @return boolean
   */
  public static boolean compareTime(String time1,String time2) {
    // Removes dashes, whitespace and colons and compares what remains as one number, so both
    // strings need the same fixed-width layout and nothing else besides digits.
    long longtime1 = Long.valueOf(time1.replaceAll("[-\\s:]", ""));
    long longtime2 = Long.valueOf(time2.replaceAll("[-\\s:]", ""));
    return longtime1 <= longtime2;
  }
}

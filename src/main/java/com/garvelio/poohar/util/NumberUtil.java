package com.garvelio.poohar.util;

public class NumberUtil {

  /**
   *判断字符串是否为数字
   * @param str 字符串
   * @return true-数字 false-非数字
   */
  public static boolean isNumeric(String str) {
    // Checks each char from the end. The empty string returns true, and a sign or decimal point
    // returns false.
    int length = str.length();
    while (--length >= 0) {
      if (!Character.isDigit(str.charAt(length))) {
        return false;
      }
    }
    return true;
  }
}

/*
 * Reads device information from android.os.Build and from system properties queried through a
 * getprop process. It also converts a numeric amount string into a form written with Chinese digit
 * units and ending in 元.
 */
package com.bratelio.cashier.utils;

import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Description: 获取设备信息
 */

public class DeviceUtils {

  /**
   * 获取手机OS版本号
   *
   * @return
   */
  public static String getOsVersion() {
    return Build.VERSION.RELEASE;
  }

  public static String getBrand() {
    return Build.BRAND;
  }

  /**
   * Only the first output line of "getprop key" is returned. If the process prints nothing,
   * readLine yields null and that is returned. The finally block closes the reader and destroys
   * the process on every path.
   */
  public static String getSystemProperty(String key) {
    String line = "UNKNOWN";
    BufferedReader input = null;
    Process p = null;
    try {
      p = Runtime.getRuntime().exec("getprop " + key);
      input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
      line = input.readLine();
    } catch (IOException ex) {
      LogUtils.logThrowable(ex);
      return "UNKNOWN";
    }finally {
      IoUtils.closeQuietly(input);
      if (p != null) {
        p.destroy();
      }
    }
    return line;
  }

  //金额单位
  private static final String[] chineseUnits = {"", "十", "百", "千", "万", "十", "百", "千", "亿", "十"};

  //金额转为带中文单位的写法，小数部分原样保留
  public static String convertToChineseMoney(String money) {
    String preFix = null;//整数部分
    String asFix = null;//小数部分
    if (money.contains(".")) {
      preFix = money.substring(0, money.indexOf("."));
      asFix = money.substring(money.indexOf(".") + 1);
    }
    StringBuffer sb = new StringBuffer();
    if (TextUtils.isEmpty(preFix)) {  //如果preFix为空，则赋值为money
      preFix = money;
    }
    // Integer.valueOf drops leading zeros, so "007" becomes "7". A non-numeric integer part throws
    // NumberFormatException.
    money = "" + Integer.valueOf(preFix);
    if (Integer.valueOf(money) == 0) {
      sb.append("0");
    } else {
      char[] cs = money.toCharArray();
      // Digits are read right to left and each piece is inserted at the front, so the string
      // builds from the ones place upward.
      for (int i = cs.length - 1; i >= 0; i--) {
        char c = cs[i];
        String u = chineseUnits[cs.length - 1 - i];
        // A zero at the 万 position still writes 万 when the 万 group has a non-zero digit.
        if ('0' == c) {
          if ("万".equals(u)) {
            if (i < 3 || !"000".equals(money.substring(i - 3, i)))
              sb.insert(0, u);
          } else if (i != cs.length - 1) { //作为判断，判断是不是最后一个数
            // A zero is written only when the next lower digit is non-zero. Runs of zeros collapse
            // to one, and trailing zeros vanish: 1005 becomes "1千05".
            if ('0' != cs[i + 1])
              sb.insert(0, c);
          }

        } else {
          /**
           * 没有前一位或前一位为0时，“1十”只写作“十”
           */
          if (i - 1 >= 0 && cs[i - 1] != '0' || '1' != c || !"十".equals(u)) {
            // Skipped only for a leading 1 in the tens place, so 15 becomes "十5" while 115 becomes
            // "1百1十5".
            sb.insert(0, u);
            sb.insert(0, c);
          } else {
            sb.insert(0, u);
          }

        }

      }
    }
    // The fraction is kept verbatim only when it parses above zero: "12.50" gives "十2.50元", while
    // "12.00" gives "十2元".
    if (!TextUtils.isEmpty(asFix) && Integer.parseInt(asFix) > 0) {
      sb.append(".");
      sb.append(asFix);
    }
    sb.append("元");
    LogUtils.logError("钱转换"+sb);
    return sb.toString();
  }
}

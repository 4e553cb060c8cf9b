/*
 * Formats the current moment as strings in fixed patterns and converts, shifts or compares date
 * strings. The shared SimpleDateFormat fields, all with Locale.CHINA, are handed to formatMillis,
 * which every current-time getter uses. formatNow and addDays build their own formatter on each
 * call instead. On a parse failure, several helpers return a fallback rather than throwing: the
 * input unchanged, an empty string, or 0.
 */
package com.bratelio.cashier.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * @描述 日期时间工具
 */
public class DateUtils {
    //标准的中文时间格式
    public static final SimpleDateFormat fullMillisFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S", Locale.CHINA);
    /**
     * Parses the input of daysFromToday and formats getToday.
     */
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
    public static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.CHINA);
    /**
     * Used as the source pattern in toCompactTime and toCompactTimeMinusSecond.
     */
    public static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
    public static final SimpleDateFormat compactDateTimeFormat = new SimpleDateFormat("yyyyMMdd HH:mm:ss", Locale.CHINA);
    /**
     * Produces the 14-digit layout that formatMonthDayTime slices by index.
     */
    public static final SimpleDateFormat compactDateTimeSecFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
    public static final SimpleDateFormat compactDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
    public static final SimpleDateFormat compactTimeFormat = new SimpleDateFormat("HHmmss", Locale.CHINA);
    public static final SimpleDateFormat monthDayFormat = new SimpleDateFormat("MM-dd", Locale.CHINA);
    public static final SimpleDateFormat monthDayTimeFormat = new SimpleDateFormat("MM-dd HH:mm:ss", Locale.CHINA);
    public static final SimpleDateFormat compactDateSpacedTimeFormat = new SimpleDateFormat("yyyyMMdd HHmmss", Locale.CHINA);



  /**--------当前日期时间--------*/

    public static String getToday(){
        return formatMillis(getCurrentMillis(), dateFormat);
    }

    /**
     * 当前日期的短格式
     * @return
     */
    public static String getCompactDate() {
        return formatMillis(getCurrentMillis(), compactDateFormat);
    }
    /**
     * 当前日期时间
     * @return
     */
    public static String getNowDateTime() {
        return formatMillis(getCurrentMillis(), dateTimeFormat);
    }

    /**
     * 当前日期时间短格式
     * @return
     */
    public static String getNowCompactDateTime() {
        return formatMillis(getCurrentMillis(), compactDateTimeSecFormat);
    }

    /**
     * 当前日期时间-毫秒
     * @return
     */
    public static String nowWithMillis() {
        return formatMillis(getCurrentMillis(), fullMillisFormat);
    }

    /**
     * 当前时间
     * @return
     */
    public static String getNowTime() {
        return formatMillis(getCurrentMillis(), timeFormat);
    }

    /**
     * A new formatter is built from the caller's pattern on every call. An invalid pattern makes
     * the SimpleDateFormat constructor throw IllegalArgumentException.
     */
    public static String formatNow(String pattren) {
        String ret = "";
        SimpleDateFormat df = new SimpleDateFormat(pattren, Locale.CHINA);
        Date now = new Date();
        ret = df.format(now);
        return ret;
    }

    /**--------当前时间毫秒--------*/
    public static long getCurrentMillis() {
        return System.currentTimeMillis();
    }


    /**
     * 格式化月日时分秒
     * @param tradeTime 19970319130000
     * @return 当天返回HH:mm，否则返回MM-dd
     */
    public static String formatMonthDayTime(String tradeTime){
        // Stripping spaces first lets the spaced form "yyyyMMdd HHmmss" match the 14-digit layout.
        // In that layout, index 4–8 is MMdd, 8–10 is the hour and 10–12 is the minute. Input
        // shorter than 12 characters after stripping throws StringIndexOutOfBoundsException.
        tradeTime = tradeTime.replace(" ", "") ;
        String today = formatNow("MMdd");
        // Only month and day are compared, so the same MMdd in any year counts as today. A match
        // yields "HH:mm" (e.g. hour 13, minute 00 gives "13:00"). Otherwise the result is "MM-dd".
        if (tradeTime.substring(4, 8).equals(today)) {
            return tradeTime.substring(8, 10) + ":" + tradeTime.substring(10, 12);
        }
        return tradeTime.substring(4, 6) + "-" + tradeTime.substring(6, 8);
    }

    /**
     * 距今天的天数
     * @param time yyyy-MM-dd
     * @return
     */
    public static int daysFromToday(String time) {
        Calendar newCal =Calendar.getInstance();
        int result =0;
        try {
            // If parsing fails, result stays 0, so unparseable input looks the same as today.
            newCal.setTime(dateFormat.parse(time));
            result =daysSinceToday(newCal);
        }catch (Exception e){}

        return result;
    }

    /**
     * Truncates both calendars to hour, minute and second 0, then divides the difference in
     * seconds by 86400. The int cast truncates toward zero. A date two days ahead gives 2, and
     * yesterday gives -1.
     */
    public static int daysSinceToday(Calendar newCal) {
        int result = 0;
        try {
            Calendar tempTimeCal = Calendar.getInstance();
            tempTimeCal.set(Calendar.HOUR_OF_DAY,0);
            tempTimeCal.set(Calendar.MINUTE,0);
            tempTimeCal.set(Calendar.SECOND,0);
            // The caller's Calendar is changed in place, so its time fields are zero after the
            // call.
            newCal.set(Calendar.HOUR_OF_DAY,0);
            newCal.set(Calendar.MINUTE,0);
            newCal.set(Calendar.SECOND,0);
            long sec = newCal.getTimeInMillis() / 1000 - tempTimeCal.getTimeInMillis() / 1000;
            result = (int) (sec / (3600 * 24));
        }catch (Exception e){}
        return result;
    }


    /**
     * 往后推天数
     *
     * @param oldDay
     * @param days
     * @return
     */
    public static String addDays(String oldDay, int days) {
        // The input must be yyyyMMdd. Each day is a fixed 86,400,000 ms, and negative days move
        // backward.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        Date date = null;
        try {
            date = sdf.parse(oldDay);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // The 24L literal makes the whole product long, so a large day count cannot overflow int.
        Date date1 = new Date(date.getTime() + days * 24L * 60L * 60L * 1000L);
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyyMMdd");
        return sdf1.format(date1);
    }


    /**
     * Reduces "yyyy-MM-dd HH:mm:ss" to "HHmmss", dropping the date. If parsing fails, the input
     * string is returned unchanged.
     */
    public static String toCompactTime(String time){
        String result=time;
        try {
            Date tempDate= DateUtils.dateTimeFormat.parse(time);
            result =DateUtils.compactTimeFormat.format(tempDate);
        }  catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String toCompactTimeMinusSecond(String time){
        String result=time;
        try {
            Date tempDate= DateUtils.dateTimeFormat.parse(time);
            //取前一秒
            long tempTime = tempDate.getTime();
            // Subtracting 1000 ms from midnight rolls back to the previous day. Only the time
            // survives formatting, so the result is "235959".
            tempDate.setTime(tempTime - 1000L);
            result =DateUtils.compactTimeFormat.format(tempDate);
        }  catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 格式化时间
     * @param millis
     * @param sdf
     * @return
     */
    public static String formatMillis(long millis, SimpleDateFormat sdf) {
        // The common formatting path: wraps the epoch milliseconds in a Date and formats it with
        // the given pattern.
        return sdf.format(new Date(millis));
    }

    /**
     * Argument order is target pattern first, then the pattern the input is in. A parse failure
     * returns "".
     */
    public static String convertDateFormat(String dateStr,SimpleDateFormat targetFormat ,SimpleDateFormat currentFormat) {
        Date date = null;
        String result = "";
        try {
            date = currentFormat.parse(dateStr);
            result = targetFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }

}

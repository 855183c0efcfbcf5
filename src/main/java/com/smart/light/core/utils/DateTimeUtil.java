/*
 * Converts between "yyyy-MM-dd HH:mm:ss" strings, Date objects and epoch times, and builds
 * relative-time phrases in Chinese. toFriendlyDate hands past times to toDateDistance, pads clock
 * fields with fillNum and picks a part-of-day word with getTimePrefix. Both phrase builders fall
 * back to convertToString beyond their ranges. Each call creates its own SimpleDateFormat, so no
 * formatter state is shared.
 */
package com.smart.light.core.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * 描述: 日期时间相关的工具类 <br/>
 */

public class DateTimeUtil {
    /**
     * Indexed by Date.getDay(), where 0 is Sunday.
     */
    public static String[] WEEK = {"星期天", "星期一", "星期二", "星期三",
            "星期四", "星期五", "星期六"};

    /*
   * 将时间字符串转换为Date，不处理时区。
   */
    public static Date convertToDate(String lStr) throws ParseException {
        Date date = null;
        if (lStr != null) {
            // Parsed in the default time zone, while convertToString formats in GMT+08:00, so a
            // round trip only matches when the default zone is UTC+8. Null input returns null.
            date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(lStr);
        }
        return date;
    }

    /**
     * Whole seconds, truncated; a null string gives 0 through convertToTime.
     */
    public static long convertToSecond(String lStr) throws ParseException {
        return convertToTime(lStr) / 1000l;
    }

    public static String convertToString(Date lDate) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Formats in a fixed GMT+08:00 zone, whatever the device's default zone is.
        TimeZone sh = TimeZone.getTimeZone("GMT+08:00");
        simpleDateFormat.setTimeZone(sh);
        return simpleDateFormat.format(lDate);
    }

    /**
     * A null string gives 0 instead of an exception; a malformed string throws ParseException from
     * the parse.
     */
    public static long convertToTime(String lStr) throws ParseException {
        long longTime = 0;

        Date date = convertToDate(lStr);
        if (date != null) {
            longTime = date.getTime();
        }
        return longTime;
    }

    //不足10加0
    public static String fillNum(int num) {
        String fillStr = null;

        // Pads only values below 10; 7 gives "07" and 12 gives "12".
        if (num < 10) {
            fillStr = "0" + Integer.toString(num);
        } else {
            fillStr = Integer.toString(num);
        }

        return fillStr;
    }

    public static String getTimePrefix(long current, long time) {//current 起始小时数
        String str = null;

        // The difference picks the word: above 19 is evening, 13 to 19 is afternoon, 7 to 12 is
        // morning, and 6 or less is before dawn. For example, current 9 and time 11 gives 2, which
        // is before dawn.
        long distanceHour = time - current;//距离起始的小时数

        if (distanceHour > 19) {
            str = "晚上";
        } else if (distanceHour > 12) {
            str = "下午";
        } else if (distanceHour > 6) {
            str = "早上";
        } else {
            str = "凌晨";
        }

        return str;
    }

    /**
     * 返回文字描述的日期
     *
     * @param date
     * @return
     */
    public static String toDateDistance(Date date, Date todayDate) {
        String distanceTime = null;

        final long ONE_MINUTE = 60 * 1000L;
        final long ONE_HOUR = 60 * 60 * 1000L;
        final long ONE_DAY = 24 * ONE_HOUR;
        final long ONE_WEEK = 7 * ONE_DAY;

        if (date == null || todayDate == null) {
            return null;
        }

        // Elapsed milliseconds put into buckets. 5,400,000 ms reaches ONE_HOUR and gives "1小时前".
        // Ten days gives "1周前". From 28 days on, the absolute GMT+08:00 string is returned.
        long time = todayDate.getTime() - date.getTime();

        if (time < ONE_MINUTE) {
            distanceTime = time / 1000 + "秒前";
        } else if (time < ONE_HOUR) {
            distanceTime = time / 1000 / 60 + "分钟前";
        } else if (time < ONE_DAY) {
            distanceTime = time / 60 / 60 / 1000 + "小时前";
        } else if (time < ONE_WEEK) {
            distanceTime = time / 1000 / 60 / 60 / 24 + "天前";
        } else if (time < ONE_WEEK * 4) {
            distanceTime = time / 1000 / 60 / 60 / 24 / 7 + "周前";
        } else {
            distanceTime = convertToString(date);
        }

        return distanceTime;
    }

    /**
     * 返回文字描述的日期
     *
     * @param date
     * @return
     */
    public static String toFriendlyDate(Date date) {
        String distanceTime = null;

        final long ONE_MINUTE = 60 * 1000L;
        final long ONE_HOUR = 60 * 60 * 1000L;
        final long ONE_DAY = 24 * ONE_HOUR;

        if (date == null) {
            // Null gives the literal text "null", while toDateDistance returns a real null.
            return "null";
        }

        Date todayDate = new Date(System.currentTimeMillis());// 获取当前的系统时间。

        // Hours left in today, counting the current hour; at 15:30 this is 9.
        int todayHourHind = 24 - todayDate.getHours(); //当天剩余时间

        long time = date.getTime() - todayDate.getTime();

        if (time <= 0l) {
            distanceTime = toDateDistance(date, todayDate);//返回过去时间
        } else if (time < ONE_MINUTE) {
            distanceTime = time / 1000 + "秒后";
        } else if (time < ONE_HOUR) {
            distanceTime = time / 1000 / 60 + "分钟后(" + fillNum(date.getHours()) + ":" + fillNum(date.getMinutes()) + ")";
        } else if (time < ONE_DAY) {
            long hour = time / 60 / 60 / 1000;

            // An hour count above the hours left means the target is after midnight. At 15:30, a
            // target 11 hours ahead (02:30) gives 11 > 9, so the text reads "tomorrow" with
            // getTimePrefix(9, 11), which is before dawn.
            if (hour > todayHourHind) {
                distanceTime = "明天" + getTimePrefix(todayHourHind, hour) + fillNum(date.getHours()) + ":" + fillNum(date.getMinutes()) + "(" + hour + "小时后)";
            } else {
                distanceTime = hour + "小时后(" + fillNum(date.getHours()) + ":" + fillNum(date.getMinutes()) + ")";
            }
        } else if (time < (todayHourHind + 24) * 3600 * 1000) {
            distanceTime = "明天" + getTimePrefix(0, time / 60 / 60 / 1000 - todayHourHind) + fillNum(date.getHours()) + ":" + fillNum(date.getMinutes()) + "(" + date.getDate() + "号，" + WEEK[date.getDay()] + ")";
        } else if (time < (todayHourHind + 48) * 3600 * 1000) {
            // 后天的小时数从明天结束时算起
            distanceTime = "后天" + getTimePrefix(todayHourHind + 24, time / 60 / 60 / 1000) + fillNum(date.getHours()) + ":" + fillNum(date.getMinutes()) + "(" + date.getDate() + "号，" + WEEK[date.getDay()] + ")";
        } else {
            // Beyond the day after tomorrow, the date is shown as an absolute string.
            distanceTime = convertToString(date);
        }

        return distanceTime;
    }
}

/*
 * Helpers for relative time text, phone number checks and click throttling; isFastClick keeps the
 * time of the last accepted click in a static field shared by every caller.
 */
package com.zenlelix.supplychain.ui.util;

import com.quavitec.common.EmptyCheck;

import java.util.ArrayList;
import java.util.List;

public class TimeUtils {
    private static long lastClickTime;

    public static String formatTimeDiff(long before, long after) {
        return formatTimeAgo(after - before);
    }
    /**
     * Reports only the largest non-zero unit: 90,000,000 ms gives "1天前", 150,000 ms gives "2分钟前"
     * and 45,000 ms gives "45秒前". Anything under 10 seconds, including zero or negative input,
     * returns "刚刚".
     */
    public static String formatTimeAgo(long diff) {
        String formatString = "";
        List<Object> arguments = new ArrayList<>();

        long day = diff / (24 * 60 * 60 * 1000L);
        if (day > 0) {
            formatString += "%d天前";
            arguments.add(day);
            diff -= (day * 24 * 60 * 60 * 1000);
        } else {
            long hour = diff / (60 * 60 * 1000);
            if (hour > 0) {
                formatString += "%d小时前";
                arguments.add(hour);
                diff -= (hour * 60 * 60 * 1000);
            } else {
                long minute = diff / (60 * 1000);
                if (minute > 0) {
                    formatString += "%d分钟前";
                    arguments.add(minute);
                    diff -= minute * 60 * 1000;
                } else {
                    long second = diff / 1000;
                    if (second >= 10) {
                        formatString += "%02d秒前";
                        arguments.add(second);
                    } else {
                        return "刚刚";
                    }
                }
            }
        }
        return String.format(formatString, arguments.toArray());
    }

    public static boolean isValidPhone(String str) {

        if (EmptyCheck.isEmpty(str))
            return false;

        // Eleven digits in all: a 1, then one of 3, 4, 5, 7, 8 or 9, then nine more. matches()
        // requires the whole string to fit.
        String regex = "[1][345789]\\d{9}";
        return str.matches(regex);
    }

    public static boolean isFastClick() {
        long currentTime = System.currentTimeMillis();
        // A click within 500 ms of the last accepted one is rejected without updating the stored
        // time, so a burst is timed from its first click.
        if ( ( currentTime - lastClickTime) < 500 ) {
            return true;
        }
        lastClickTime = currentTime;
        return false;
    }
}

/*
 * Formats a double to at most a given number of fraction digits, without grouping separators, and
 * then strips trailing zeros from the fraction.
 */
package com.zenlelix.supplychain.ui.chart;

import java.text.NumberFormat;

public class NumberFormatUtils {
    public static String formatNumber(double num, int size) {
        NumberFormat format = NumberFormat.getNumberInstance();// 创建一个数值格式化对象
        format.setMaximumFractionDigits(size);// 设置精确到小数点后n位
        format.setGroupingUsed(false);  //不使用分组分隔符
        String number = format.format(num);// 返回数值格式化后的字符串

        // Trims the fraction from the right up to the last non-zero digit, and an all-zero
        // fraction leaves only the integer part, so "5.00" becomes "5"; this applies only when the
        // default locale outputs '.'.
        if (number.contains(".")) {
            String integerPart = number.split("\\.")[0];
            String fractionPart = number.split("\\.")[1];
            for (int m = fractionPart.length(); m > 0; m--) {
                if (!fractionPart.substring(m - 1, m).equals("0")) {
                    number = integerPart + "." + fractionPart.substring(0, m);
                    break;
                } else {
                    number = integerPart;
                }
            }
        }

        return number;
    }
}

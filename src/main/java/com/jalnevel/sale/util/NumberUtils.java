/*
 * Provides decimal arithmetic helpers and money or weight formatting. The arithmetic methods build
 * each BigDecimal from Double.toString, so a value like 0.1 keeps its short decimal form, and then
 * convert the result back to double. formatMoney reads precision settings from the application's
 * PrefStore and hands digit padding to formatDecimal.
 */
package com.jalnevel.sale.util;

import com.jalnevel.sale.ui.BaseApplication;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;

public class NumberUtils {
    /**
     * 提供（相对）精确的加法运算。
     *
     * @param v1 被加数
     * @param v2 加数
     * @return 两个参数的和
     */
    public static double add(double v1, double v2) {
        // Example: add(0.1, 0.2) sums the exact decimals and returns 0.3, where plain double
        // addition gives 0.30000000000000004.
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        return b1.add(b2).doubleValue();
    }

    /**
     * 提供（相对）精确的乘法运算。
     *
     * @param v1 被乘数
     * @param v2 乘数
     * @return 两个参数的积
     */
    public static double multiply(double v1, double v2) {
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        return b1.multiply(b2).doubleValue();
    }

    /**
     * 提供（相对）精确的除法运算，当发生除不尽的情况时，精确到
     * 小数点以后10位，以后的数字直接舍去。
     *
     * @param v1 被除数
     * @param v2 除数
     * @return 两个参数的商
     */
    public static double divide(double v1, double v2) {
        return divideScale(v1, v2, 10);
    }

    /**
     * 提供（相对）精确的除法运算。当发生除不尽的情况时，由scale参数指
     * 定精度，以后的数字直接舍去。
     *
     * @param v1    被除数
     * @param v2    除数
     * @param scale 表示表示需要精确到小数点以后几位。
     * @return 两个参数的商
     */
    public static double divideScale(double v1, double v2, int scale) {
        if (scale < 0) {
            throw new IllegalArgumentException("The scale must be a positive integer or zero");
        }
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        // ROUND_DOWN truncates toward zero, so divideScale(2, 3, 2) gives 0.66. A zero divisor
        // makes BigDecimal.divide throw ArithmeticException.
        return b1.divide(b2, scale, BigDecimal.ROUND_DOWN).doubleValue();
    }

    public static String formatMoney(Double price, boolean isMoney) {
        NumberFormat nf = NumberFormat.getCurrencyInstance();
        PrefStore settings = BaseApplication.getInstance().getSettings();
        int pMoney = settings.getInt("SP_PRECISION_MONEY");
        int pWeight = settings.getInt("SP_PRECISION_WEIGHT");
        boolean isFresh = settings.getBoolean("SP_IS_FRESH");
        // Money uses the stored precision only when SP_IS_FRESH is set and the value is not
        // negative, and otherwise falls back to 2 digits; weight falls back to 1 digit in the same
        // way.
        int precision = 1;
        if (isMoney) {
            if (pMoney <= -1 || !isFresh)
                precision = 2;
            else
                precision = pMoney;
        } else {
            if (pWeight <= -1 || !isFresh)
                precision = 1;
            else
                precision = pWeight;
        }
        // Commas and the yuan sign are stripped, then a trailing ".0" or ".00" is removed, so
        // "12.00" becomes "12" while "12.50" stays as it is.
        String value = formatDecimal(price.doubleValue(), precision).replace(",", "").replace("￥", "");
        if (value.endsWith(".0"))
            value = value.substring(0, value.length() - 2);
        if (value.endsWith(".00"))
            value = value.substring(0, value.length() - 3);
        return value;
    }

    public static String formatDecimal(double source, int precision) {
        // Builds a pattern such as "0.00" for precision 2, or "0" when precision is 0 or negative;
        // DecimalFormat then pads to exactly that many decimals using its default HALF_EVEN
        // rounding.
        String precisionFormat = precision > 0 ? "0." : "0";// 设置保留位数
        for (int i = 0; i < precision; i++) {
            precisionFormat += "0";
        }
        return new DecimalFormat(precisionFormat).format(source);
    }
}

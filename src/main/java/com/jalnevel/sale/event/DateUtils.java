package com.jalnevel.sale.event;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Times as the bills and the ERP tables write them: "yyyy-MM-dd HH:mm:ss" for operation times,
 * "yyyy-MM-dd" (or "yyyyMMdd" as typed on the keypad) for production and expiry dates.
 */
public class DateUtils {

    private static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";
    private static final String DATE = "yyyy-MM-dd";
    private static final String COMPACT_DATE = "yyyyMMdd";

    public static String currentDateTime() {
        return new SimpleDateFormat(DATE_TIME, Locale.CHINA).format(new Date());
    }

    /**
     * "yyyy-MM-dd", or "" for null.
     */
    public static String formatDate(Date date) {
        return date == null ? "" : new SimpleDateFormat(DATE, Locale.CHINA).format(date);
    }

    /**
     * Reads a date with or without its time of day; null when text is neither.
     */
    public static Date parseDate(String text) {
        try {
            return new SimpleDateFormat(DATE_TIME, Locale.CHINA).parse(text);
        } catch (ParseException e) {
            try {
                return new SimpleDateFormat(DATE, Locale.CHINA).parse(text);
            } catch (ParseException e2) {
                return null;
            }
        }
    }

    public static Date parseCompactDate(String text) {
        try {
            return new SimpleDateFormat(COMPACT_DATE, Locale.CHINA).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * A whole "yyyy-MM-dd" date that exists on the calendar and lies no more than six years ahead.
     */
    public static boolean isValidDate(String text) {
        return isValid(text, DATE);
    }

    /**
     * The same rule for "yyyyMMdd".
     */
    public static boolean isValidCompactDate(String text) {
        return isValid(text, COMPACT_DATE);
    }

    private static boolean isValid(String text, String pattern) {
        if (text == null || text.length() != pattern.length()) {
            return false;
        }
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
        format.setLenient(false);
        ParsePosition position = new ParsePosition(0);
        Date date = format.parse(text, position);
        if (date == null || position.getIndex() != text.length()) {
            return false;
        }
        Calendar limit = Calendar.getInstance();
        limit.add(Calendar.YEAR, 6);
        return !date.after(limit.getTime());
    }

    public static Date minusDays(Date date, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DAY_OF_YEAR, -days);
        return calendar.getTime();
    }
}

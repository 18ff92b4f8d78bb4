/*
 * Holds shared date patterns, each built with the device's default locale, and two static helpers
 * that format a Date or parse a string with whichever pattern the caller passes in.
 */
package com.evvador.tools;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateFormatter {

    /**
     * These fields are public and not final, so reassigning one changes the pattern for every
     * caller of this class.
     */
    public static DateFormat DATETIME_ATTACHED = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
    public static DateFormat DATETIME = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    public static DateFormat DATE = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    public static DateFormat HOUR = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
    public static DateFormat HOUR_SHORT = new SimpleDateFormat("HH:mm", Locale.getDefault());

    public static String format(DateFormat dateFormat, Date date) {
        return dateFormat.format(date);
    }

    /**
     * DateFormat.parse(String) starts at the beginning of dateStr and throws ParseException when
     * no date can be read there.
     */
    public static Date parse(DateFormat dateFormat, String dateStr) throws ParseException {
        return dateFormat.parse(dateStr);
    }

}

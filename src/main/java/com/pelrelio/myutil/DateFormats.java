package com.pelrelio.myutil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats a time in seconds as the date-and-time text used in file names.
 */
public class DateFormats {
    public static String format(long seconds) {
        return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date(seconds * 1000L));
    }
}

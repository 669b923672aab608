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

    // rest area

    /** A text asset as the app shows it: line breaks as "\n" whatever system wrote the file. */
    public static String process(android.content.Context context, String text) {
        return text.replace("\r\n", "\n");
    }
}

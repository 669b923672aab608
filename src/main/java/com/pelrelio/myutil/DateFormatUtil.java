package com.pelrelio.myutil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date keys for paths.
 */
public class DateFormatUtil {

    /** The day key "yyyy-MM-dd" of a time in ms. */
    public static String format(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(ms));
    }
}

package com.pelrelio.myutil;

import java.util.Locale;
import java.util.TimeZone;

/** Dates and time zones as the cameras take them. */
public class DateFormatUtil {
    /**
     * The index of the phone's current offset in a list of zones written "GMT+08:00"; the nearest whole-hour
     * zone when the exact one is missing, or -1 when none fits.
     */
    public static int getTimezoneIndex(String[] zones) {
        int offsetMin = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000;
        int best = -1;
        int bestDiff = Integer.MAX_VALUE;
        for (int i = 0; i < zones.length; i++) {
            Integer m = minutes(zones[i]);
            if (m == null) {
                continue;
            }
            int diff = Math.abs(m - offsetMin);
            if (diff < bestDiff) {
                bestDiff = diff;
                best = i;
            }
        }
        return best;
    }

    private static Integer minutes(String zone) {
        String z = zone.toUpperCase(Locale.US).replace("GMT", "").replace("UTC", "").trim();
        if (z.isEmpty()) {
            return 0;
        }
        try {
            int sign = z.charAt(0) == '-' ? -1 : 1;
            String[] hm = z.substring(1).split(":");
            int h = Integer.parseInt(hm[0]);
            int m = hm.length > 1 ? Integer.parseInt(hm[1]) : 0;
            return sign * (h * 60 + m);
        } catch (RuntimeException e) {
            return null;
        }
    }

    // album (issue 6)
    /** The day "yyyy-MM-dd" of a time in ms. */
    public static String formatDay(long ms) {
        return new java.text.SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new java.util.Date(ms));
    }

    /** The time of day "HH:mm:ss" of a time in ms. */
    public static String formatTime(long ms) {
        return new java.text.SimpleDateFormat("HH:mm:ss", Locale.US).format(new java.util.Date(ms));
    }
}

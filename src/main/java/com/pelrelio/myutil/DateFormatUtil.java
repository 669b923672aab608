package com.pelrelio.myutil;

import java.text.SimpleDateFormat;
import java.util.Date;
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

    // alarm tab
    /** The day key "yyyy-MM-dd" of a time in ms (alarm index paths). */
    public static String format(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(ms));
    }

    // add-device area
    /** The index of the phone's time zone (by raw offset, "GMT+08:00") in the given list, or 0. */
    public static int findTimezoneIndex(String[] zones) {
        int minutes = java.util.TimeZone.getDefault().getRawOffset() / 60000;
        String name = String.format(java.util.Locale.US, "GMT%s%02d:%02d", minutes < 0 ? "-" : "+",
                Math.abs(minutes) / 60, Math.abs(minutes) % 60);
        for (int i = 0; i < zones.length; i++) {
            if (zones[i].equals(name)) {
                return i;
            }
        }
        return 0;
    }

    // add-device area: the 4G bind key
    /** Lower-case hex md5 of the text (32 characters). */
    public static String md5(String text) {
        try {
            byte[] h = java.security.MessageDigest.getInstance("MD5").digest(text.getBytes(java.nio.charset.StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : h) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // album
    /** The day "yyyy-MM-dd" of a time in ms. */
    public static String formatDay(long ms) {
        return new java.text.SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new java.util.Date(ms));
    }

    /** The time of day "HH:mm:ss" of a time in ms. */
    public static String formatTime(long ms) {
        return new java.text.SimpleDateFormat("HH:mm:ss", Locale.US).format(new java.util.Date(ms));
    }

    // play area
    public static String formatDateTime(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(ms));
    }

    /** Seconds since the epoch of a file title "yyyyMMddHHmmss". */
    public static long parse(String title) throws java.text.ParseException {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).parse(title).getTime() / 1000L;
    }
}

package com.pelrelio.myutil;

/**
 * Checks a camera's answer for a feature: check(0, version) = the firmware version is known and at least the one
 * that supports setting the encryption after a bind.
 */
public class ResultChecker {
    static final int[] MIN_MAJOR = {5};

    public static boolean check(int feature, String version) {
        if (version == null || feature < 0 || feature >= MIN_MAJOR.length) {
            return false;
        }
        String v = version.trim();
        if (v.startsWith("V") || v.startsWith("v")) {
            v = v.substring(1);
        }
        int end = 0;
        while (end < v.length() && Character.isDigit(v.charAt(end))) {
            end++;
        }
        return end > 0 && Integer.parseInt(v.substring(0, end)) >= MIN_MAJOR[feature];
    }
}

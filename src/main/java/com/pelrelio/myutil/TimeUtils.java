/*
 * Converts milliseconds to whole seconds. Division truncates toward zero, so 1999 gives 1.
 */
package com.pelrelio.myutil;

public class TimeUtils {
    public static long toSeconds(long millis) {
        return millis / 1000L;
    }
}

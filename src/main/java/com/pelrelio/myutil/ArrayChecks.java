package com.pelrelio.myutil;

/**
 * Checks on arrays handed to the encoders.
 */
public class ArrayChecks {

    /** True when the array is there and holds at least the given number of values. */
    public static boolean checkLength(float[] array, int length) {
        return array != null && array.length >= length;
    }
}

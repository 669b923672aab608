package com.pelrelio.myutil;

/**
 * Checks an answer the device gave as text against the expected result code.
 */
public class ResultChecker {
    public static boolean check(int expected, String result) {
        return result != null && result.trim().equals(String.valueOf(expected));
    }
}

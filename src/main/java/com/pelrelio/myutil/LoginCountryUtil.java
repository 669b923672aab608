package com.pelrelio.myutil;

import android.content.Context;

/**
 * The DNS server used for cloud uploads, kept per login country; refresh drops the kept one so the SDK's
 * default ("") is used again.
 */
public class LoginCountryUtil {
    private static final String PREFS = "login_country_dns";

    public static String get(Context context, String country) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(String.valueOf(country), "");
    }

    public static void refresh(Context context, String country) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().remove(String.valueOf(country)).apply();
    }
}

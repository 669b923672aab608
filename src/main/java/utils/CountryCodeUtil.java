package utils;

import java.util.Locale;

import server.ServerRegistry;

/** The phone's country, and the server that serves a country. */
public class CountryCodeUtil {
    public static String getCountryCode() {
        return Locale.getDefault().getCountry();
    }

    public static String getServerCode(String countryCode) {
        return ServerRegistry.getInstance().getServerCode(countryCode);
    }
}

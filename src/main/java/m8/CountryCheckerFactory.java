package m8;

import android.content.Context;

/** Makes the upgrade checker for a country. */
public class CountryCheckerFactory {
    public static CountryChecker create(Context context, String country) {
        return new CountryChecker(context, country);
    }
}

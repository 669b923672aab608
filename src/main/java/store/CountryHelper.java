package store;

import android.content.Context;

import java.util.Locale;

/** Country and server names for display. */
public class CountryHelper {
    private static final CountryHelper instance = new CountryHelper();
    private Locale locale = Locale.getDefault();

    public static CountryHelper getInstance() {
        return instance;
    }

    public void init(Context context) {
        locale = context.getResources().getConfiguration().locale;
    }

    /** The country's name in the app's language ("US" -> "United States"), or the code itself. */
    public String getCountryName(String code) {
        if (code == null || code.isEmpty()) {
            return "";
        }
        String name = new Locale("", code).getDisplayCountry(locale);
        return name == null || name.isEmpty() ? code : name;
    }

    /** The name of the country a server serves. */
    public String getServerName(String serverCode) {
        return getCountryName(server.ServerRegistry.getInstance().getCountryCode(serverCode));
    }
}

/*
 * Writes both values to the private "server_code" preferences file, under the keys "server_code"
 * and "country_code". It gets its context from AppContextHolder, so callers pass none.
 */
package hb;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelrelio.myutil.AppContextHolder;

/** The server and country the user chose, kept in preferences. */
public class ServerCodeStore {
    private static SharedPreferences prefs() {
        return AppContextHolder.getInstance().getContext().getSharedPreferences("server_code", Context.MODE_PRIVATE);
    }

    public static void save(String serverCode) {
        // apply writes to disk in the background, so the call returns without waiting for the
        // write.
        prefs().edit().putString("server_code", serverCode).apply();
    }

    public static void saveCountryCode(String countryCode) {
        prefs().edit().putString("country_code", countryCode).apply();
    }
}

/*
 * Reports whether an active network exists and is connected, using the app-wide context held by
 * AppContextHolder.
 */
package a7;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.pelrelio.myutil.AppContextHolder;

/** Whether the phone has a network connection now. */
public class NetworkUtil {
    public static boolean isNetworkAvailable() {
        Context context = AppContextHolder.getInstance().getContext();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service counts as no network instead of throwing.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}

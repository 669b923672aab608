// Stand-in for the maker's web services that tell whether a device belongs to another maker and which firmware is newest (not part of the build; no address of them in the code).
package m8;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.xmcamera.core.sys.XmSdkManager;

import org.json.JSONObject;

/**
 * Asks the maker's web service, for a device's uuid and the login country, whether the device belongs to another
 * maker (flag) and which page to send the user to (url for China, url2 elsewhere). The answer comes from the
 * camera SDK stand-in's state: the waiting device's "maker" entry; a device without one fails the check
 * (cancel / failed). The upgrade check, which carries only the login country, answers the newest firmware's version
 * and note that the state's "firmware" entry gives for that country; a country without one is an error.
 * Answers come on the main thread.
 */
public class CountryChecker {
    public interface CheckCallback {
        void onCancel();

        void onResult(boolean upgrade, String version, String note);
    }

    public interface CountryCheckCallback {
        void onFailed();

        void onResult(boolean upgrade, String version, String note);
    }

    public interface Callback {
        void onError();

        void onResult(boolean upgrade, String version, String note);
    }

    private final Context context;
    private final String country;
    private final Handler main = new Handler(Looper.getMainLooper());

    public CountryChecker(Context context, String country) {
        this.context = context;
        this.country = country;
    }

    public void check(String uuid, final CheckCallback callback) {
        final JSONObject maker = XmSdkManager.getInstance().bindWorld().maker(uuid);
        main.post(new Runnable() {
            @Override
            public void run() {
                if (maker == null) {
                    callback.onCancel();
                } else {
                    callback.onResult(maker.optBoolean("flag"), maker.optString("url"), maker.optString("url2"));
                }
            }
        });
    }

    public void check(String uuid, final CountryCheckCallback callback) {
        final JSONObject maker = XmSdkManager.getInstance().bindWorld().maker(uuid);
        main.post(new Runnable() {
            @Override
            public void run() {
                if (maker == null) {
                    callback.onFailed();
                } else {
                    callback.onResult(maker.optBoolean("flag"), maker.optString("url"), maker.optString("url2"));
                }
            }
        });
    }

    public void check(final Callback callback) {
        final JSONObject firmware = XmSdkManager.getInstance().firmware(country);
        main.post(new Runnable() {
            @Override
            public void run() {
                if (firmware == null) {
                    callback.onError();
                } else {
                    callback.onResult(true, firmware.optString("version"), firmware.optString("note"));
                }
            }
        });
    }
}

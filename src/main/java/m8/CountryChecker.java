package m8;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Asks the maker's upgrade service whether a newer version exists for the country. That service is not part of
 * the build, so every check ends in the callback's error / cancel / failed path, on the main thread.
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

    public void check(String version, final CheckCallback callback) {
        main.post(new Runnable() {
            @Override
            public void run() {
                callback.onCancel();
            }
        });
    }

    public void check(String version, final CountryCheckCallback callback) {
        main.post(new Runnable() {
            @Override
            public void run() {
                callback.onFailed();
            }
        });
    }

    public void check(final Callback callback) {
        main.post(new Runnable() {
            @Override
            public void run() {
                callback.onError();
            }
        });
    }
}

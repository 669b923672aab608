package webclient;

import android.app.Activity;
import android.webkit.WebChromeClient;

/**
 * The web page's chrome client of an activity's WebView.
 */
public class ActivityWebChromeClient extends WebChromeClient {
    protected final Activity activity;

    public ActivityWebChromeClient(Activity activity) {
        this.activity = activity;
    }
}

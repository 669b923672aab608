package navigation;

import android.content.Context;

import com.pelrelio.activity.login.AgreementWebActivity;

/**
 * Opens the app's pages by name.
 */
public class PageRouter {

    /** Opens the agreement web page of the given file type ("provision", "pravicy", ...). */
    public static void jumpWebPage(Context context, String fileType) {
        AgreementWebActivity.start2(context, fileType);
    }
}

package url;

import android.content.Context;
import android.net.Uri;

import com.pelrelio.model.MdXmDevice;

import java.util.List;
import java.util.Locale;

/**
 * Addresses of the account server's web pages and their query parameters.
 */
public class UrlUtils {

    /** The web address of the server the account signed in to (its server code names it). */
    public static String buildCodeUrl(String serverCode) {
        return "https://" + serverCode + "/";
    }

    /**
     * The query for a page about the given devices: the app language and the devices' uuids
     * (comma separated; none when the list is null), each value URL-encoded when asked.
     */
    public static String buildParamString(Context context, boolean encode, List<MdXmDevice> devices) {
        StringBuilder uuids = new StringBuilder();
        if (devices != null) {
            for (MdXmDevice d : devices) {
                if (uuids.length() > 0) {
                    uuids.append(',');
                }
                uuids.append(d.getDevInfo().getmUuid());
            }
        }
        String lang = context.getResources().getConfiguration().locale.getLanguage().toLowerCase(Locale.US);
        return "lang=" + value(lang, encode) + "&uuids=" + value(uuids.toString(), encode);
    }

    private static String value(String v, boolean encode) {
        return encode ? Uri.encode(v, ",") : v;
    }
}

package server;

import com.xmcamera.core.sys.XmSdkManager;
import com.xmcamera.core.sysInterface.IXmSystem;

import java.util.Locale;

/**
 * Which server serves which country. The app knows the pair of the signed-in account (its login country and
 * server); any other code is its own server / country.
 */
public class ServerRegistry {
    private static final ServerRegistry instance = new ServerRegistry();

    public static ServerRegistry getInstance() {
        return instance;
    }

    public static ServerRegistry get() {
        return instance;
    }

    private static String norm(String s) {
        return s == null ? "" : s.trim();
    }

    public String getCountryCode(String serverCode) {
        IXmSystem sdk = XmSdkManager.getInstance();
        if (norm(serverCode).equalsIgnoreCase(norm(sdk.xmGetServerCode()))) {
            return norm(sdk.xmGetUserLoginCountry());
        }
        return norm(serverCode).toUpperCase(Locale.US);
    }

    public String getServerCode(String countryCode) {
        IXmSystem sdk = XmSdkManager.getInstance();
        if (norm(countryCode).equalsIgnoreCase(norm(sdk.xmGetUserLoginCountry()))) {
            return norm(sdk.xmGetServerCode());
        }
        return norm(countryCode).toLowerCase(Locale.US);
    }

    /** A server code as written anywhere (any case, spaces) in the form the SDK uses. */
    public String resolve(String serverCode) {
        String s = norm(serverCode);
        String cur = norm(XmSdkManager.getInstance().xmGetServerCode());
        return s.equalsIgnoreCase(cur) ? cur : s;
    }

    public String toServerCode(String key) {
        return resolve(key);
    }
}

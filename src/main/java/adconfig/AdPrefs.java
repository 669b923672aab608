package adconfig;

/**
 * Whether ads may be personalised; the ad loaders read it when they request an ad.
 */
public class AdPrefs {
    private static volatile boolean personalized;

    public static void setPersonalized(boolean on) {
        personalized = on;
    }
}

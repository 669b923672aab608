package feature;

/**
 * Switches for optional parts of the app.
 */
public class FeatureUtils {

    /** The user manual has no content in this build, so its row stays hidden. */
    public static boolean isManualEnabled() {
        return false;
    }
}

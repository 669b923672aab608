package qa;

/**
 * Usage events of the app. No analytics service is part of this build, so events are only logged.
 */
public class Analytics {

    public static void logEvent(AnalyticsCategory category, AnalyticsEvent event) {
        logging.Logger.log("Analytics", category + " " + event.name + " " + event.value);
    }

    public static void logFinish(AnalyticsCategory category, boolean timeout) {
        logging.Logger.log("Analytics", category + " finish timeout=" + timeout);
    }
}

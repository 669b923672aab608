/*
 * A name and value pair that Analytics.logEvent logs after the category.
 */
package qa;

public class AnalyticsEvent {
    final String name;
    final String value;

    public AnalyticsEvent(String name, String value) {
        this.name = name;
        this.value = value;
    }
}

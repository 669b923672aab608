/*
 * Categories that Analytics writes at the start of each logged line.
 */
package qa;

public enum AnalyticsCategory {
    AddDev
}

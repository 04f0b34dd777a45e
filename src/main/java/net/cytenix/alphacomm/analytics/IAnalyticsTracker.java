/*
 * Contract for reporting analytics: events with an optional label, screen views, and BigDecimal
 * metrics given by name and category. It also defines two constant revenue metric names.
 */
package net.cytenix.alphacomm.analytics;

import android.support.annotation.NonNull;

import java.math.BigDecimal;

public interface IAnalyticsTracker {

    String REVENUE_METRIC_NAME = "Complete_revenue";
    String REVENUE_TOTAL_METRIC_NAME = "Complete_revenue_general";

    void trackEvent(String event);

    void trackEvent(String event, String label);

    void trackScreen(String screenName);

    void trackMetric(@NonNull String name, @NonNull String category,
                     @NonNull BigDecimal value);
}

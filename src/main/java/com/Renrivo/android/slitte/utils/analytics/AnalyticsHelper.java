package com.Renrivo.android.slitte.utils.analytics;

import java.util.ArrayList;

/**
 * The analytics switch and the site's tracking ids. Analytics is a stand-in here (the analytics
 * library is not served): the settings are kept, nothing is sent.
 */
public final class AnalyticsHelper {

    /**
     * Both fields are set only under the class lock.
     */
    private static boolean s_enabled;
    private static final ArrayList<String> s_trackingIds = new ArrayList<>();

    private AnalyticsHelper() {
    }

    public static synchronized void setEnableAnalytics(boolean enabled) {
        s_enabled = enabled;
    }

    /**
     * The list is copied, so later changes by the caller do not reach it. Null clears the ids.
     */
    public static synchronized void setTrackingIds(ArrayList<String> trackingIds) {
        s_trackingIds.clear();
        if (trackingIds != null) {
            s_trackingIds.addAll(trackingIds);
        }
    }
}

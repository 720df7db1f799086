package com.Renrivo.android.slitte.web.call;

import com.Renrivo.android.slitte.web.IChaynsWebView;

/**
 * Positions for the page. No call of the page reaches this factory yet; what stays is the
 * constructor that ChaynsLocationWebView uses and the background tracking settings, which
 * BaseFragmentActivity reads back (JSON in the preference PREF_LOCATION_TRACKING_SETTINGS) to
 * resume the tracking with the app.
 */
public class ChaynsGeoLocationFactory {
    /** How the background tracking runs (read from JSON). */
    public static class LocationTrackingSettings {
        /** Minimum time between two positions, ms. */
        private int interval;
        /** Minimum distance between two positions, m. */
        private float distance;
        /** 0 GPS, otherwise the network. */
        private int trackingType;
        /** Where each position is posted to. */
        private String postUrl;

        public int getInterval() {
            return interval;
        }

        public float getDistance() {
            return distance;
        }

        public int getTrackingType() {
            return trackingType;
        }

        public String getPostUrl() {
            return postUrl;
        }
    }

    public ChaynsGeoLocationFactory(IChaynsWebView webView) {
    }
}

package com.Renrivo.android.slitte.web.call;

import android.content.Context;
import android.content.Intent;

import com.Renrivo.android.chayns.calls.action.general.RequestGeoLocationCall;
import com.Renrivo.android.chayns.calls.data.Callback;
import com.Renrivo.android.chayns.calls.factories.GeoLocationFactory;
import com.Renrivo.android.slitte.Globals;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.service.LocationTrackingService;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;
import com.Renrivo.android.slitte.web.ChaynsWebViewCallback;
import com.Renrivo.android.slitte.web.IChaynsWebView;
import com.google.gson.Gson;

/**
 * Positions for the page: the live location of the web view (its GEO_LOCATION callback, released
 * when the tapp is left) and the background tracking (LocationTrackingService), whose settings
 * BaseFragmentActivity reads back (JSON in the preference PREF_LOCATION_TRACKING_SETTINGS) to
 * resume the tracking with the app.
 */
public class ChaynsGeoLocationFactory implements GeoLocationFactory {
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

        /**
         * Gson writes and reads these fields by name, so renaming a field changes the stored JSON
         * that is read back on resume.
         */
        LocationTrackingSettings(int interval, float distance, int trackingType, String postUrl) {
            this.interval = interval;
            this.distance = distance;
            this.trackingType = trackingType;
            this.postUrl = postUrl;
        }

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

    private final IChaynsWebView webView;

    public ChaynsGeoLocationFactory(IChaynsWebView webView) {
        this.webView = webView;
    }

    @Override
    public void liveGeoLocation(Callback<RequestGeoLocationCall.GeoLocation> callback) {
        // A null callback ends live updates and drops the callback.
        if (callback == null) {
            webView.stopLiveGeoLocation();
            webView.removeCallback(ChaynsWebViewCallback.GEO_LOCATION);
            return;
        }
        // The callback is in place before updates start, so the first position reaches the page.
        webView.setCallback(ChaynsWebViewCallback.GEO_LOCATION, (IValueCallback<RequestGeoLocationCall.GeoLocation>) callback::callback);
        webView.startLiveGeoLocation();
    }

    @Override
    public void locationTracking(boolean enable, int interval, float distance, int trackingType, String postUrl) {
        // The application context is used, so the service does not depend on the calling activity.
        Context context = SlitteApp.getAppContext();
        Intent service = new Intent(context, LocationTrackingService.class);
        // The stored settings are cleared before stopping, so tracking is not resumed when the app
        // next starts.
        if (!enable) {
            Preferences.setPreference(context, Globals.PREF_LOCATION_TRACKING_SETTINGS, (String) null);
            context.stopService(service);
            return;
        }
        LocationTrackingSettings settings = new LocationTrackingSettings(interval, distance, trackingType, postUrl);
        // The settings are stored before the service starts so they can resume it later. The
        // extras carry the same values for this start.
        Preferences.setPreference(context, Globals.PREF_LOCATION_TRACKING_SETTINGS, new Gson().toJson(settings));
        context.startService(service.putExtra("EXTRA_INTERVAL", interval).putExtra("EXTRA_DISTANCE", distance)
                .putExtra("EXTRA_PROVIDER", trackingType).putExtra("EXTRA_POST_URL", postUrl));
    }
}

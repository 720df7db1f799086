package com.Renrivo.android.slitte.web.call;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;

import com.Renrivo.android.chayns.calls.action.general.RequestGeoLocationCall;
import com.Renrivo.android.chayns.calls.data.Callback;
import com.Renrivo.android.slitte.service.LocationTrackingService;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;
import com.Renrivo.android.slitte.web.ChaynsWebViewCallback;
import com.Renrivo.android.slitte.web.IChaynsWebView;
import com.google.gson.Gson;

/**
 * Positions for the page: the current one, live positions while the page is shown, and location
 * tracking in the background, which posts each position to the page's server and is resumed
 * with the app (see BaseFragmentActivity).
 */
public class ChaynsGeoLocationFactory {
    /** Preference with the tracking settings (JSON) while tracking is on. */
    public static final String PREF_LOCATION_TRACKING_SETTINGS = "PREF_LOCATION_TRACKING_SETTINGS";

    private final IChaynsWebView webView;

    /** How the background tracking runs. */
    public static class LocationTrackingSettings {
        /** Minimum time between two positions, ms. */
        private int interval;
        /** Minimum distance between two positions, m. */
        private float distance;
        /** 0 GPS, otherwise the network. */
        private int trackingType;
        /** Where each position is posted to. */
        private String postUrl;

        public LocationTrackingSettings(int interval, float distance, int trackingType, String postUrl) {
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

    public ChaynsGeoLocationFactory(IChaynsWebView webView) {
        this.webView = webView;
    }

    /** The last known position, or null without one (or without the permission). */
    public void getGeoLocation(Callback<RequestGeoLocationCall.GeoLocation> callback) {
        callback.callback(toGeoLocation(webView.getLastLocation()));
    }

    /** Sends the page each new position, at most every intervalMs and distanceM apart. */
    public void startLiveGeoLocation(long intervalMs, float distanceM, Callback<RequestGeoLocationCall.GeoLocation> callback) {
        webView.setCallback(ChaynsWebViewCallback.GEO_LOCATION, (IValueCallback<Location>) location -> callback.callback(toGeoLocation(location)));
        webView.startLiveGeoLocation(intervalMs, distanceM);
    }

    public void stopLiveGeoLocation() {
        webView.stopLiveGeoLocation();
        webView.removeCallback(ChaynsWebViewCallback.GEO_LOCATION);
    }

    /** Starts the background tracking and keeps its settings, so that it is resumed with the app. */
    public void startLocationTracking(LocationTrackingSettings settings) {
        Activity activity = webView.getActivity();
        Preferences.setPreference(activity, PREF_LOCATION_TRACKING_SETTINGS, new Gson().toJson(settings));
        Intent intent = new Intent(activity, LocationTrackingService.class);
        intent.putExtra("EXTRA_INTERVAL", settings.getInterval());
        intent.putExtra("EXTRA_DISTANCE", settings.getDistance());
        intent.putExtra("EXTRA_PROVIDER", settings.getTrackingType());
        intent.putExtra("EXTRA_POST_URL", settings.getPostUrl());
        activity.startService(intent);
    }

    public void stopLocationTracking() {
        Activity activity = webView.getActivity();
        Preferences.setPreference(activity, PREF_LOCATION_TRACKING_SETTINGS, (String) null);
        activity.stopService(new Intent(activity, LocationTrackingService.class));
    }

    private static RequestGeoLocationCall.GeoLocation toGeoLocation(Location location) {
        return location != null ? new RequestGeoLocationCall.GeoLocation(location.getLatitude(), location.getLongitude(), location.getSpeed()) : null;
    }
}

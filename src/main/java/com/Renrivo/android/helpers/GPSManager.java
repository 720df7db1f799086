/*
 * Tracks the device location through one lazily created shared instance. It uses the fused
 * location client when SlitteApp.checkGooglePlayAvailability() is true and the platform
 * LocationManager otherwise, repeating that check on every call. getLastLocation answers once,
 * startLiveLocationData streams updates to one stored callback until stopLiveLocationData
 * unregisters them, and getLastKnownLocation returns the cache. Every path writes the shared
 * lastLocation field, so a failed lookup can still report the previous fix. Results are wrapped in
 * GPSLocation with an error code: null or 0 for a fresh fix, 1 when no provider or LocationManager
 * is available, 2 when no location came back.
 */
package com.Renrivo.android.helpers;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.renrivo.utilities.logger.Log;

public class GPSManager {
    private static final String TAG = GPSManager.class.getName();

    // The minimum distance to change Updates in meters
    private static final float MIN_DISTANCE_CHANGE_FOR_UPDATES = 5;
    // The minimum time between updates in milliseconds
    private static final long MIN_TIME_BW_UPDATES = 1000;
    /**
     * Created on the first getINSTANCE call and never reset here.
     */
    private static GPSManager INSTANCE;
    /**
     * Live listener of the LocationManager path; it is kept after stopLiveLocationData so a later
     * start can remove it before registering a new one.
     */
    private LocationListener locationLiveListener;
    /**
     * Cache shared by every path; on the fused path it starts as a "none" provider location at
     * -1/-1, and on the local path it can be null when the platform has no last known network fix.
     */
    private Location lastLocation;
    /**
     * Only created on the fused path of the constructor.
     */
    private FusedLocationProviderClient fusedLocationProviderClient;
    /**
     * Picks the backend once at construction: the fused path builds the reusable LocationCallback
     * and a placeholder location, and the local path seeds lastLocation from the network
     * provider's last known fix when a location permission is granted.
     */
    private GPSManager() {
        if (SlitteApp.checkGooglePlayAvailability()) {// use Google Api
            fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(SlitteApp.getAppContext());
            /**
             * Forwards each live location result to the live location callback (error code 2 if there is no result).
             */
            requestLocationCallback = new LocationCallback() {
                @Override
                public void onLocationResult(LocationResult locationResult) {
                    // errorCode stays null when a result arrives, so fused live updates report
                    // success as null while local live updates report 0.
                    Integer errorCode = null;
                    if (locationResult == null) {
                        errorCode = 2;
                    } else {
                        // The result's last location is the newest fix in the delivered batch.
                        lastLocation = locationResult.getLastLocation();
                    }

                    // On a null result the previously cached location is sent again, tagged with
                    // error 2.
                    liveLocationCallback.callback(new GPSLocation(lastLocation, errorCode));
                }
            };

            // placeholder location until a real one is known
            lastLocation = new Location("none");
            // The -1/-1 pair with the "none" provider is the same sentinel that getLastLocation
            // sends when nothing is available.
            lastLocation.setLatitude(-1);
            lastLocation.setLongitude(-1);
        } else {// use Local Api
            LocationManager locManager = null;
            // Without fine or coarse permission the manager is not fetched, so the else branch
            // stores the sentinel instead.
            if (hasGPSPermissions()) {
                locManager = (LocationManager) SlitteApp.getAppContext().getSystemService(Context.LOCATION_SERVICE);
            }
            if (locManager != null) {
                // Reads the network provider's cached fix without waiting; the platform returns
                // null if it has none.
                lastLocation = locManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                if (liveLocationCallback != null)
                    liveLocationCallback.callback(new GPSLocation(lastLocation, null));
            } else {
                lastLocation = new Location("none");
                lastLocation.setLatitude(-1);
                lastLocation.setLongitude(-1);
            }
        }
    }

    /**
     * True when either fine or coarse location is granted; one of the two is enough.
     */
    private boolean hasGPSPermissions() {
        return ContextCompat.checkSelfPermission(SlitteApp.getAppContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(SlitteApp.getAppContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Lazily creates the single instance; the fused client and its callback exist only if Google
     * Play was available at that first call.
     */
    public static GPSManager getINSTANCE() {
        if (INSTANCE == null)
            INSTANCE = new GPSManager();

        return INSTANCE;
    }

    /**
     * Unregisters whatever startLiveLocationData registered on the backend picked by the current
     * availability check; on the local path nothing happens if no live listener was ever created.
     */
    public void stopLiveLocationData() {
        if (SlitteApp.checkGooglePlayAvailability()) {
            if (requestLocationCallback != null)
                fusedLocationProviderClient.removeLocationUpdates(requestLocationCallback);

        } else {
            if (locationLiveListener != null) {
                LocationManager locationManager =
                        (LocationManager) SlitteApp.getAppContext().getSystemService(Context.LOCATION_SERVICE);
                if (locationManager != null) {
                    locationManager.removeUpdates(locationLiveListener);
                }
            }
        }
    }

    /**
     * Reused for every fused registration, so stopLiveLocationData removes exactly the callback
     * that was registered.
     */
    private LocationCallback requestLocationCallback;
    /**
     * Receives every live update on both backends; it is replaced only by a non-null argument to
     * startLiveLocationData.
     */
    private IValueCallback<GPSLocation> liveLocationCallback;

    /**
     * Registers repeated updates so each fix reaches liveLocationCallback until
     * stopLiveLocationData is called. A null argument keeps the previously stored callback, which
     * lets a caller restart updates without passing it again.
     */
    public void startLiveLocationData(IValueCallback<GPSLocation> callback) {
        if (callback != null)
            liveLocationCallback = callback;

        if (SlitteApp.checkGooglePlayAvailability()) {// use Google Api
            // the highest and most accurate location choice
            if (requestLocationCallback != null) {
                LocationRequest locationRequest = LocationRequest.create();
                locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                // An interval and fastest interval of 500 ms ask for about two high-accuracy fixes
                // per second, delivered on the main thread's Looper.
                locationRequest.setInterval(500L);
                locationRequest.setFastestInterval(500L);
                fusedLocationProviderClient.requestLocationUpdates(locationRequest, requestLocationCallback,
                        Looper.getMainLooper());
            }
        } else {// use Local Api
            LocationManager locManager = (LocationManager) SlitteApp.getAppContext().getSystemService(Context.LOCATION_SERVICE);
            if (locManager != null) {
                // The previous live listener is removed first, so repeated starts do not leave two
                // listeners feeding the callback.
                if (locationLiveListener != null)
                    locManager.removeUpdates(locationLiveListener);
                // Define a listener that responds to location updates
                locationLiveListener = new LocationListener() {
                    public void onLocationChanged(Location location) {
                        lastLocation = location;
                        liveLocationCallback.callback(new GPSLocation(lastLocation, 0)); //success, error code 0
                    }

                    public void onStatusChanged(String provider, int status, Bundle extras) {
                    }

                    public void onProviderEnabled(String provider) {
                    }

                    public void onProviderDisabled(String provider) {
                    }
                };

                // Register the listener with the Location Manager to receive location updates
                locManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 500L, 0, locationLiveListener);
            }
        }
    }

    /**
     * Delivers one location to the callback asynchronously. The fused path asks the client for its
     * last known fix, and the local path registers a one-shot listener that prefers the network
     * provider over GPS. Failures still call back, with the cached location or the -1/-1 sentinel.
     */
    public void getLastLocation(final IValueCallback<GPSLocation> callback) {
        if (SlitteApp.checkGooglePlayAvailability()) {// use Google Api
            fusedLocationProviderClient.getLastLocation()
                    .addOnSuccessListener(location -> {
                        if (location != null) {
                            lastLocation = location;
                        }
                        // A null fix from the task keeps the cached location and reports error 2;
                        // a real fix replaces the cache and reports null.
                        callback.callback(new GPSLocation(lastLocation, location != null ? null : Integer.valueOf(2)));
                    })
                    .addOnFailureListener(e -> {
                        Log.d(TAG, e, "error getting last known location");
                        callback.callback(new GPSLocation(lastLocation, Integer.valueOf(2)));
                    });
        } else {// use Local Api
            LocationManager locationManager =
                    (LocationManager) SlitteApp.getAppContext().getSystemService(Context.LOCATION_SERVICE);

            if (locationManager != null) {

                try {
                    boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                    boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

                    // With both providers off nothing could answer, so the sentinel is returned at
                    // once with error 1 and no listener is registered.
                    if (!isGPSEnabled && !isNetworkEnabled) {
                        Location location = new Location("none");
                        location.setLatitude(-1);
                        location.setLongitude(-1);
                        callback.callback(new GPSLocation(location, Integer.valueOf(1)));
                    } else {
                        // Define a listener that responds to location updates
                        LocationListener locationListener = new LocationListener() {
                            public void onLocationChanged(Location location) {
                                if (location != null) {
                                    lastLocation = location;
                                }
                                // If both the new and the cached location are null nothing is
                                // sent, but the listener is still removed.
                                if (lastLocation != null) {
                                    callback.callback(new GPSLocation(lastLocation, location != null ? null : Integer.valueOf(2)));
                                }
                                // stop listening for updates (in case location has changed)
                                locationManager.removeUpdates(this);
                            }

                            public void onStatusChanged(String provider, int status, Bundle extras) {
                            }

                            public void onProviderEnabled(String provider) {
                            }

                            public void onProviderDisabled(String provider) {
                            }
                        };

                        // The network provider is used whenever it is enabled, and GPS only when
                        // network is off; 1000 ms and 5 m are the minimum time and distance
                        // between updates, though only the first update is used.
                        if (isNetworkEnabled) {
                            // Register the listener with the Location Manager to receive location updates Preferably of type Network
                            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, locationListener);
                        } else {
                            // Register the listener with the Location Manager to receive location updates Of type Gps
                            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, locationListener);
                        }
                    }
                } catch (Exception ex) {
                    // Exceptions such as a missing permission are printed, and the callback
                    // receives the cached location (or the -1/-1 sentinel) with error code 2.
                    ex.printStackTrace();
                    Location location = lastLocation;
                    if (location == null) {
                        location = new Location("none");
                        location.setLatitude(-1);
                        location.setLongitude(-1);
                    }
                    callback.callback(new GPSLocation(location, Integer.valueOf(2)));
                }
            } else {
                // No LocationManager service gives the sentinel with error 1, the same result as
                // both providers being off.
                Location location = new Location("none");
                location.setLatitude(-1);
                location.setLongitude(-1);
                callback.callback(new GPSLocation(location, Integer.valueOf(1)));
            }
        }
    }

    /**
     * Returns the cache without any lookup; it can be the -1/-1 placeholder, or null on the local
     * path.
     */
    public Location getLastKnownLocation() {
        return lastLocation;
    }

    /**
     * A copy of a Location that also carries the code telling how it was obtained.
     */
    public static class GPSLocation extends Location {
        /**
         * null for a fresh fix from getLastLocation or fused live updates, 0 for local live
         * updates, 1 when no provider is available, 2 for a failed or empty lookup.
         */
        private Integer errorCode;

        GPSLocation(Location location) {
            super(location);
        }

        GPSLocation(Location location, Integer errorCode) {
            this(location);
            this.errorCode = errorCode;
        }

        public Integer getErrorCode() {
            return errorCode;
        }
    }
}

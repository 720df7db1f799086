package com.Renrivo.android.slitte.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.renrivo.utilities.logger.Log;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Location tracking that a page asked for (ChaynsGeoLocationFactory's tracking settings): every
 * location fix, no more often than EXTRA_INTERVAL ms and EXTRA_DISTANCE m apart, is posted as
 * JSON to EXTRA_POST_URL. EXTRA_PROVIDER 0 tracks with GPS, any other value with the network.
 */
public class LocationTrackingService extends Service implements LocationListener {

    private static final String TAG = LocationTrackingService.class.getName();
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    private static boolean s_running;

    private final OkHttpClient m_client = new OkHttpClient();
    private LocationManager m_locationManager;
    private String m_postUrl;

    public static boolean isRunning() {
        return s_running;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @SuppressLint("MissingPermission")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null || TextUtils.isEmpty(intent.getStringExtra("EXTRA_POST_URL"))) {
            stopSelf();
            return START_NOT_STICKY;
        }
        m_postUrl = intent.getStringExtra("EXTRA_POST_URL");
        long interval = intent.getIntExtra("EXTRA_INTERVAL", 60000);
        float distance = intent.getFloatExtra("EXTRA_DISTANCE", 0f);
        String provider = intent.getIntExtra("EXTRA_PROVIDER", 0) == 0
                ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;

        m_locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        try {
            m_locationManager.removeUpdates(this);
            m_locationManager.requestLocationUpdates(provider, interval, distance, this, Looper.getMainLooper());
            s_running = true;
        } catch (SecurityException | IllegalArgumentException e) {
            Log.w(TAG, e, "location tracking not possible");
            stopSelf();
        }
        return START_STICKY;
    }

    @Override
    public void onLocationChanged(Location location) {
        JsonObject body = new JsonObject();
        body.addProperty("latitude", location.getLatitude());
        body.addProperty("longitude", location.getLongitude());
        body.addProperty("accuracy", location.getAccuracy());
        body.addProperty("timestamp", location.getTime());

        Request request;
        try {
            request = new Request.Builder().url(m_postUrl)
                    .post(RequestBody.create(JSON, body.toString())).build();
        } catch (IllegalArgumentException e) {
            Log.w(TAG, e, "location not posted");
            return;
        }
        m_client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.w(TAG, e, "location not posted");
            }

            @Override
            public void onResponse(Call call, Response response) {
                response.close();
            }
        });
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onDestroy() {
        s_running = false;
        if (m_locationManager != null) {
            m_locationManager.removeUpdates(this);
        }
        super.onDestroy();
    }
}

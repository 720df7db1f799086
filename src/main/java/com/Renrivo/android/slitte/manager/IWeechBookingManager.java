package com.Renrivo.android.slitte.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.Renrivo.android.chayns.calls.action.general.StoreIWeechBookingCall.IWeechStoredBooking;
import com.Renrivo.android.chayns.calls.action.general.StoreIWeechBookingCall.Settings;
import com.Renrivo.android.slitte.data.model.IWeechUnlockException;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's e-bike bookings that a web page stored in the app, with their settings, so that the
 * auto-unlock service knows when it may run. Kept in private SharedPreferences.
 */
public class IWeechBookingManager {

    private static final String PREFS_NAME = "iweech_bookings";
    private static final String KEY_BOOKINGS = "bookings";
    private static final String KEY_SETTINGS = "settings";
    private static final String KEY_DOOR_BEACON_IDS = "doorBeaconIds";
    private static final String KEY_NEARBY_GRANTED = "nearbyPermissionGrantedOnce";

    private static IWeechBookingManager INSTANCE;

    private final SharedPreferences m_prefs;
    private final Gson m_gson = new Gson();

    private IWeechBookingManager(Context context) {
        // Application context, so the singleton never holds on to an activity.
        m_prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized IWeechBookingManager getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new IWeechBookingManager(context);
        }
        return INSTANCE;
    }

    /** Stores the bookings and settings a web page handed over, replacing the ones before. */
    public synchronized void storeBookings(IWeechStoredBooking[] bookings, Settings settings) {
        // Null bookings are stored as an empty array; null settings make putString remove the key,
        // so isActivateServiceAllowed turns false.
        m_prefs.edit()
                .putString(KEY_BOOKINGS, m_gson.toJson(bookings != null ? bookings : new IWeechStoredBooking[0]))
                .putString(KEY_SETTINGS, settings != null ? m_gson.toJson(settings) : null)
                .apply();
    }

    /** Forgets bookings, settings and door beacons (logout). */
    public synchronized void deleteBookings() {
        // The Nearby flag stays: it records a past grant, not booking data.
        m_prefs.edit().remove(KEY_BOOKINGS).remove(KEY_SETTINGS).remove(KEY_DOOR_BEACON_IDS).apply();
    }

    /** The user allowed the automatic unlocking. */
    public synchronized boolean isActivateServiceAllowed() {
        Settings settings = read(KEY_SETTINGS, Settings.class);
        return settings != null && settings.isAutoUnlock();
    }

    /** Drops the bookings that ended; returns the number of bookings left. */
    public synchronized int removeExpiredBookings() throws IWeechUnlockException {
        long now = System.currentTimeMillis();
        List<IWeechStoredBooking> left = new ArrayList<>();
        for (IWeechStoredBooking booking : bookings()) {
            // Kept while the end is now or later; null entries are dropped from storage.
            if (booking != null && booking.getEndTimestampMs() >= now) {
                left.add(booking);
            }
        }
        m_prefs.edit().putString(KEY_BOOKINGS, m_gson.toJson(left.toArray(new IWeechStoredBooking[0]))).apply();
        return left.size();
    }

    /** Milliseconds until the next booking begins, or 0 when none lies ahead. */
    public synchronized long getNextBookingInFutureDistance() {
        long now = System.currentTimeMillis();
        long next = 0;
        for (IWeechStoredBooking booking : bookings()) {
            // Only bookings that begin later count, e.g. begins at now + 5 min and now + 2 min
            // give 120000.
            long distance = booking != null ? booking.getBeginTimestampMs() - now : 0;
            // next == 0 means none found yet, which is also why 0 is returned when none lies
            // ahead.
            if (distance > 0 && (next == 0 || distance < next)) {
                next = distance;
            }
        }
        return next;
    }

    /** The bookings running now. */
    public synchronized IWeechStoredBooking[] getCurrentBookings() {
        long now = System.currentTimeMillis();
        List<IWeechStoredBooking> current = new ArrayList<>();
        for (IWeechStoredBooking booking : bookings()) {
            // Both ends inclusive: a booking is current at its begin and at its end millisecond.
            if (booking != null && booking.getBeginTimestampMs() <= now && now <= booking.getEndTimestampMs()) {
                current.add(booking);
            }
        }
        return current.toArray(new IWeechStoredBooking[0]);
    }

    /** Whether any of the bookings may be unlocked by the app. */
    public static boolean hasActivatedBooking(IWeechStoredBooking[] bookings) {
        if (bookings != null) {
            for (IWeechStoredBooking booking : bookings) {
                if (booking != null && booking.isActivated()) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The devices of the activated bookings ("bike-1, bike-2"), to follow the notification title. */
    public static String getServicePushTitlePostfix(IWeechStoredBooking[] bookings) {
        StringBuilder postfix = new StringBuilder();
        if (bookings != null) {
            for (IWeechStoredBooking booking : bookings) {
                // Bookings without a device id are left out, so no empty items or stray commas
                // appear.
                if (booking != null && booking.isActivated() && booking.getDeviceId() != null) {
                    if (postfix.length() > 0) {
                        postfix.append(", ");
                    }
                    postfix.append(booking.getDeviceId());
                }
            }
        }
        return postfix.toString();
    }

    public synchronized boolean hasDoorBeaconIds() {
        String[] ids = read(KEY_DOOR_BEACON_IDS, String[].class);
        return ids != null && ids.length > 0;
    }

    /** Whether a Nearby subscription ever succeeded (the user granted Nearby once). */
    public synchronized boolean wasNearbyPermissionGrantedOnce() {
        // false until saveNearbyPermissionGrantedOnceSecure stores a value; deleteBookings keeps
        // it.
        return m_prefs.getBoolean(KEY_NEARBY_GRANTED, false);
    }

    public synchronized void saveNearbyPermissionGrantedOnceSecure(boolean granted) {
        m_prefs.edit().putBoolean(KEY_NEARBY_GRANTED, granted).apply();
    }

    private IWeechStoredBooking[] bookings() {
        IWeechStoredBooking[] bookings = read(KEY_BOOKINGS, IWeechStoredBooking[].class);
        // Missing or unreadable data reads as no bookings.
        return bookings != null ? bookings : new IWeechStoredBooking[0];
    }

    private <T> T read(String key, Class<T> type) {
        String json = m_prefs.getString(key, null);
        if (json == null) {
            return null;
        }
        try {
            return m_gson.fromJson(json, type);
        } catch (RuntimeException e) {
            return null;
        }
    }
}

package com.Renrivo.android.slitte.service;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.Renrivo.android.chayns.calls.action.general.StoreIWeechBookingCall.IWeechStoredBooking;
import com.Renrivo.android.slitte.manager.IWeechBookingManager;
import com.renrivo.utilities.logger.Log;

/**
 * Foreground service that keeps the e-bike auto-unlock alive while a booking is active (the
 * scan itself runs through the Nearby subscription that {@link IWeechAutoUnlockServiceHandler}
 * sets up). It shows the handler's notification; without one (no booking, no door beacon) it
 * stops at once.
 */
public class IWeechAutoUnlockService extends Service {

    private static final String TAG = IWeechAutoUnlockService.class.getName();

    /** Which text the notification shows; USE_LAST_TYPE keeps the one shown before. */
    public enum ServiceDescriptionType {
        CONNECTING,
        LOCKED,
        UNLOCKED,
        USE_LAST_TYPE
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Notification notification = null;
        try {
            IWeechStoredBooking[] bookings = IWeechBookingManager.getInstance(getApplicationContext()).getCurrentBookings();
            notification = IWeechAutoUnlockServiceHandler.getInstance()
                    .getNotificationToShow(bookings, ServiceDescriptionType.USE_LAST_TYPE);
        } catch (Exception e) {
            Log.w(TAG, e, "no notification for the auto unlock service");
        }

        if (notification == null) {
            stopSelf();
            return START_NOT_STICKY;
        }
        // startForegroundService requires startForeground within a few seconds.
        startForeground(IWeechAutoUnlockServiceHandler.notificationId_unlockService, notification);
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        stopForeground(true);
        super.onDestroy();
    }
}

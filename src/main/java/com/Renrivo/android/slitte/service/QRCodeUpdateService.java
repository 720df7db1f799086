package com.Renrivo.android.slitte.service;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;

import com.renrivo.utilities.logger.Log;

/**
 * Started after every login and logout: the user's personal QR code changed with the account,
 * so every home-screen widget of this app that shows it is asked to redraw
 * ({@link AppWidgetManager#ACTION_APPWIDGET_UPDATE} to each widget provider of the package).
 * Then the service stops.
 */
public class QRCodeUpdateService extends Service {

    private static final String TAG = QRCodeUpdateService.class.getName();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            AppWidgetManager widgetManager = AppWidgetManager.getInstance(this);
            PackageManager pm = getPackageManager();
            // All receivers of the package are asked. A receiver that is not a widget provider has
            // no widget ids and gets no broadcast.
            ActivityInfo[] receivers = pm.getPackageInfo(getPackageName(), PackageManager.GET_RECEIVERS).receivers;
            if (widgetManager != null && receivers != null) {
                for (ActivityInfo receiver : receivers) {
                    ComponentName provider = new ComponentName(this, receiver.name);
                    int[] ids = widgetManager.getAppWidgetIds(provider);
                    if (ids != null && ids.length > 0) {
                        // Explicit component, so each provider receives only its own widget ids.
                        Intent update = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(provider);
                        update.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
                        sendBroadcast(update);
                    }
                }
            }
        } catch (Exception e) {
            Log.w(TAG, e, "QR code widgets not updated");
        }
        // Stops only if no newer start has arrived, so a later login or logout still gets its run.
        stopSelf(startId);
        return START_NOT_STICKY;
    }
}

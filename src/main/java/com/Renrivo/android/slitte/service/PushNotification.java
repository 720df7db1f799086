package com.Renrivo.android.slitte.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.Renrivo.android.c2dm.C2DMMessageManager;
import com.Renrivo.android.chayns.calls.data.push.JsonPushEventModel;
import com.Renrivo.android.slitte.R;

import java.util.Map;

/**
 * Shows a push (Firebase or HMS) as a notification that opens the app with the action
 * SPLASH_INTENT_NOTIFICATION and the push's data as extras; the splash screen forwards them. A
 * push for a tapp is also queued for that tapp's page, which gets it as its chaynsPush event.
 */
final class PushNotification {

    static final String ACTION_NOTIFICATION = "com.Renrivo.android.slitte.SPLASH_INTENT_NOTIFICATION";
    private static final String CHANNEL_ID = "push_channel";

    private PushNotification() {
    }

    /** The push's title is its data "title" (else {@code title}), its text "message" (else {@code text}). */
    static void show(Context context, Map<String, String> data, String title, String text) {
        // Data values replace the parameters. A "title" that is present but empty still falls back
        // to the app name below.
        if (data.get("title") != null) {
            title = data.get("title");
        }
        if (data.get("message") != null) {
            text = data.get("message");
        }
        if (TextUtils.isEmpty(title)) {
            title = context.getString(R.string.app_name);
        }

        String tappId = data.get("tappId");
        // Only a tappId made of digits is queued for its page. The notification is shown whether
        // or not one is queued.
        if (!TextUtils.isEmpty(tappId) && TextUtils.isDigitsOnly(tappId)) {
            C2DMMessageManager.getInstance().addGroupedNotification(tappId,
                    new JsonPushEventModel(title, text, Integer.valueOf(tappId), data.get("urlParameter"), System.currentTimeMillis()));
        }

        // Without a launch intent no notification is shown. A tapp push queued above stays queued.
        Intent open = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (open == null) {
            return;
        }
        open.setAction(ACTION_NOTIFICATION);
        open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Every data entry becomes a string extra under its push key. A "chaynsSite" string is
        // then replaced below by the bundle of the same key.
        for (Map.Entry<String, String> entry : data.entrySet()) {
            open.putExtra(entry.getKey(), entry.getValue());
        }
        // the site a push names is opened from the bundle that the main screen reads
        String siteId = data.get("chaynsSite");
        if (!TextUtils.isEmpty(siteId)) {
            Bundle site = new Bundle();
            site.putString("INTENT_SITEID", siteId);
            site.putString("INTENT_EXTRA_URL_EXTERN", "https://chayns.net/" + siteId);
            open.putExtra("chaynsSite", site);
        }
        // Serves as both the request code and the notification id, so each push keeps its own
        // extras and its own notification. Two pushes in the same millisecond share both.
        int id = (int) System.currentTimeMillis();
        PendingIntent pending = PendingIntent.getActivity(context, id, open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Creating the channel on every push is harmless, since an existing channel keeps the
        // importance the user set.
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                context.getString(R.string.title_push_display), NotificationManager.IMPORTANCE_DEFAULT));
        manager.notify(id, new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.push_chayns)
                .setContentTitle(title)
                .setContentText(text)
                .setAutoCancel(true)
                .setContentIntent(pending)
                .build());
    }
}

package com.Renrivo.android.helpers;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

/**
 * The app icon's badge (unread count).
 */
public final class BadgeUtils {

    private static final String ACTION_BADGE_COUNT_UPDATE = "android.intent.action.BADGE_COUNT_UPDATE";

    private BadgeUtils() {
    }

    /**
     * Clears the badge: removes the app's notifications (from which launchers count the badge)
     * and sends the launcher badge broadcast with count 0.
     */
    public static void clearBadge(Context context) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) {
            // Removes every notification of the app, not only the ones counted in the badge.
            nm.cancelAll();
        }
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Intent intent = new Intent(ACTION_BADGE_COUNT_UPDATE);
        intent.putExtra("badge_count", 0);
        intent.putExtra("badge_count_package_name", context.getPackageName());
        // Without a launch component the class name is left out; the broadcast is still sent.
        if (launch != null && launch.getComponent() != null) {
            intent.putExtra("badge_count_class_name", launch.getComponent().getClassName());
        }
        // Launchers that don't handle this broadcast ignore it.
        context.sendBroadcast(intent);
    }
}

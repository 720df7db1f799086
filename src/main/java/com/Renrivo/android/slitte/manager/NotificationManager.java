package com.Renrivo.android.slitte.manager;

/** Ids of the notifications the app posts, so they can be updated or cancelled. */
public final class NotificationManager {

    /** The welcome notification after the first start. */
    public static final int NOTI_WELCOME = 1;

    /**
     * Holds constants only and is never instantiated.
     */
    private NotificationManager() {
    }
}

package com.Renrivo.android.slitte.service;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.network.SlitteDataConnector;
import com.Renrivo.android.slitte.utils.Preferences;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.renrivo.utilities.logger.Log;

/**
 * Firebase Cloud Messaging: keeps the device's push token (PREF_PUSH_TOKEN) and hands it to the
 * server, and shows each push as a notification ({@link PushNotification}).
 */
public class ChaynsFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = ChaynsFirebaseMessagingService.class.getName();
    static final String PREF_PUSH_TOKEN = "PREF_PUSH_TOKEN";

    /**
     * The token known to this device, or null while Firebase has not delivered one; in that case
     * the token is asked for, and stored once it arrives.
     */
    public static String getTokenString(Context context) {
        String token = Preferences.getPreference(context, PREF_PUSH_TOKEN, null);
        if (token == null) {
            try {
                FirebaseMessaging.getInstance().getToken().addOnSuccessListener(t -> {
                    if (!TextUtils.isEmpty(t)) {
                        Preferences.setPreference(SlitteApp.getAppContext(), PREF_PUSH_TOKEN, t);
                    }
                });
            } catch (Exception e) {
                // Firebase is not set up in this build (no google-services configuration).
                Log.w(TAG, e, "no push token");
            }
        }
        return token;
    }

    /** Unregisters the device from push (at logout): the token is dropped here and at Firebase. */
    public static void deleteToken() {
        Preferences.setPreference(SlitteApp.getAppContext(), PREF_PUSH_TOKEN, (String) null);
        try {
            FirebaseMessaging.getInstance().deleteToken();
        } catch (Exception e) {
            Log.w(TAG, e, "push token not deleted");
        }
    }

    @Override
    public void onNewToken(@NonNull String token) {
        Preferences.setPreference(getApplicationContext(), PREF_PUSH_TOKEN, token);
        new SlitteDataConnector().saveDeviceToken();
    }

    @Override
    public void onMessageReceived(@NonNull RemoteMessage message) {
        RemoteMessage.Notification notification = message.getNotification();
        PushNotification.show(this, message.getData(),
                notification != null ? notification.getTitle() : null,
                notification != null ? notification.getBody() : null);
    }
}

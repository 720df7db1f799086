/*
 * Stand-in for Huawei's HMS Push Kit (com.huawei.hms:push), which is not served here: the base
 * service that receives HMS push tokens and messages. Without the HMS core on the device (and
 * its library) nothing calls it.
 */
package com.huawei.hms.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** Receives the device's HMS push token and the push messages. */
public class HmsMessageService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** A new push token for this device. */
    public void onNewToken(String token) {
    }

    /** A push message arrived. */
    public void onMessageReceived(RemoteMessage message) {
    }
}

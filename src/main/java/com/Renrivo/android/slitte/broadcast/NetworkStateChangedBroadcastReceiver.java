package com.Renrivo.android.slitte.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.Renrivo.android.slitte.events.OnNetworkChangeEvent;
import com.Renrivo.android.slitte.utils.events.EventBus;

/**
 * Receives the system's connectivity broadcasts (registered by the main screen) and posts
 * {@link OnNetworkChangeEvent} with whether the device is connected now.
 */
public class NetworkStateChangedBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            return;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;
        boolean connected = activeNetwork != null && activeNetwork.isConnected();
        EventBus.getInstance().post(new OnNetworkChangeEvent(new OnNetworkChangeEvent.Response(connected)));
    }
}

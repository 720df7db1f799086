/*
 * Receives the beacon notification broadcast and sends it either into the running app or to the
 * splash screen. If the action code is above zero and an activity is in the foreground, the code
 * and its string parameter are posted on the event bus as a tab selection. Otherwise the splash
 * screen is launched with the same action name and extras so it can act on them. With no action
 * code, the receiver only brings the app up from the background.
 */
package com.Renrivo.android.slitte.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.SlitteSplashScreenActivity;
import com.Renrivo.android.slitte.events.OnSelectTapEvent;
import com.Renrivo.android.slitte.utils.events.EventBus;

public class BeaconNotiBroadcastReceiver extends BroadcastReceiver {

    public static final String INTENT_ACTION_BEACON_NOTI = "com.Renrivo.android.slitte.broadcast.BeaconNotiBroadcastReceiver" +
            ".INTENT_ACTION_BEACON_NOTI";
    public static final String INTENT_EXTRA_BEACON_NOTI_ACTION = "INTENT_EXTRA_BEACON_NOTI_ACTION";
    public static final String INTENT_EXTRA_BEACON_NOTI_ACTION_PARAM = "INTENT_EXTRA_BEACON_NOTI_ACTION_PARAM";

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra defaults to 0, which skips to the plain launch branch below.
        int aktion  = intent.getIntExtra( INTENT_EXTRA_BEACON_NOTI_ACTION , 0);
        if(aktion > 0) {
            String param  = intent.getStringExtra(INTENT_EXTRA_BEACON_NOTI_ACTION_PARAM);
            // In the foreground the parameter goes straight to subscribers, so no activity is
            // started.
            if( SlitteApp.isActivityInForeground()) {
                EventBus.getInstance().post(new OnSelectTapEvent(param, null));
            } else {
                Intent intent2 = new Intent(SlitteApp.getAppContext(), SlitteSplashScreenActivity.class);
                intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent2.setAction(BeaconNotiBroadcastReceiver.INTENT_ACTION_BEACON_NOTI);
                intent2.putExtra(INTENT_EXTRA_BEACON_NOTI_ACTION, aktion);
                intent2.putExtra(INTENT_EXTRA_BEACON_NOTI_ACTION_PARAM, param);
                // FLAG_ACTIVITY_NEW_TASK is required because the start comes from the application
                // context, not from an activity.
                SlitteApp.getAppContext().startActivity(intent2);
            }
        } else if( !SlitteApp.isActivityInForeground()) {
            Intent intent2 = new Intent(SlitteApp.getAppContext(), SlitteSplashScreenActivity.class);
            intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            SlitteApp.getAppContext().startActivity(intent2);
        }
    }
}

package com.Renrivo.android.slitte;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.Renrivo.android.slitte.utils.Preferences;

/**
 * The launcher. Hands the start, deep links, push and beacon intents over to SlitteActivity with
 * the actions and extras that SlitteActivity reads, then finishes.
 */
public class SlitteSplashScreenActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(createSlitteIntent(this, getIntent()));
        finish();
    }

    /**
     * A link (ACTION_VIEW) goes on as INTENT_ACTION_DYNAMICLINK_PROTOCOL when it is a web link and as
     * INTENT_ACTION_CHAYNS_PROTOCOL otherwise; any other action (push, beacon) goes on as it came,
     * with its extras. The tapp shown last, which BaseNavigationManager stores, is handed on as the
     * extra SlitteActivity selects on resume.
     */
    static Intent createSlitteIntent(Context context, Intent received) {
        Intent intent = new Intent(context, SlitteActivity.class);
        if (received != null) {
            if (received.getExtras() != null) {
                intent.putExtras(received.getExtras());
            }
            String action = received.getAction();
            Uri data = received.getData();
            if (Intent.ACTION_VIEW.equals(action) && data != null) {
                boolean webLink = "http".equalsIgnoreCase(data.getScheme()) || "https".equalsIgnoreCase(data.getScheme());
                intent.setAction(webLink ? SlitteActivity.INTENT_ACTION_DYNAMICLINK_PROTOCOL : SlitteActivity.INTENT_ACTION_CHAYNS_PROTOCOL);
                intent.setData(data);
            } else if (action != null && !Intent.ACTION_MAIN.equals(action)) {
                intent.setAction(action);
                intent.setData(data);
            }
        }
        if (!intent.hasExtra("PREF_LAST_SELECTED_TAPP") && Preferences.exists(context, "PREF_LAST_SELECTED_TAPP")) {
            intent.putExtra("PREF_LAST_SELECTED_TAPP", Preferences.getPreference(context, "PREF_LAST_SELECTED_TAPP", 0));
        }
        return intent;
    }
}

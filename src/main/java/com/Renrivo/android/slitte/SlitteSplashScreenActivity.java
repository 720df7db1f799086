package com.Renrivo.android.slitte;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.Renrivo.android.slitte.events.OnUpdateCompleteEvent;
import com.Renrivo.android.slitte.manager.TabManager;
import com.Renrivo.android.slitte.service.SlitteDataService;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.squareup.otto.Subscribe;

/**
 * The launcher. While the site's tapps are not loaded yet it has the data service load them
 * (SlitteApp.IsSplashscreenGetSlitteData then tells SlitteActivity that the data is fresh); then
 * it hands the start, deep links, push and beacon intents over to SlitteActivity with the actions
 * and extras that SlitteActivity reads, and finishes.
 */
public class SlitteSplashScreenActivity extends Activity {
    private boolean m_waitingForData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (TabManager.getINSTANCE().getTabGroups().isEmpty()) {
            m_waitingForData = true;
            EventBus.getInstance().register(this);
            SlitteApp.setIsSplashscreenGetSlitteData(true);
            startService(SlitteDataService.DataIntentFactory.createDataRequestIntent(Globals.eDataTypes.All));
        } else {
            startSlitteActivity();
        }
    }

    @Subscribe
    public void onDataLoaded(OnUpdateCompleteEvent event) {
        if (m_waitingForData) {
            m_waitingForData = false;
            EventBus.getInstance().unregister(this);
            startSlitteActivity();
        }
    }

    @Override
    protected void onDestroy() {
        if (m_waitingForData) {
            m_waitingForData = false;
            EventBus.getInstance().unregister(this);
        }
        super.onDestroy();
    }

    private void startSlitteActivity() {
        startActivity(createSlitteIntent(this, getIntent()));
        finish();
    }

    /**
     * A link (ACTION_VIEW) goes on as INTENT_ACTION_DYNAMICLINK_PROTOCOL when it is a web link and as
     * INTENT_ACTION_CHAYNS_PROTOCOL otherwise; any other action (push, beacon) goes on as it came,
     * with its extras.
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
        return intent;
    }
}

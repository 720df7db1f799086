package com.Renrivo.android.slitte;

import android.os.Bundle;
import android.text.TextUtils;

import com.Renrivo.android.chayns.calls.action.general.TobitLoginCall;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.events.OnLoggedInEvent;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.manager.SettingsManager;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.squareup.otto.Subscribe;

/**
 * Login that a site app enforces (white-label apps; the main app has its start login screen):
 * shows the login page and stays until the user is logged in. Back leaves the app, not the login.
 */
public class ForceLoginActivity extends BaseFragmentWebActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = SettingsManager.getINSTANCE().getLoginDialogUrl();
        if (LoginManager.getInstance().isLoggedIn() || TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        setContentView(R.layout.base_activity);

        Tab tab = new Tab();
        tab.setUrl(url);
        tab.setLoadOnFirstShow(true);
        tab.setHideBackgroundIcon(true);
        showTab(tab);
        EventBus.getInstance().register(this);
    }

    @Subscribe
    public void onLoggedInEvent(OnLoggedInEvent event) {
        if (event.getLoginState() == TobitLoginCall.STATES.SUCCESS
                || event.getLoginState() == TobitLoginCall.STATES.ALREADY_LOGGED_IN) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        moveTaskToBack(true);
    }

    @Override
    protected void onDestroy() {
        try {
            EventBus.getInstance().unregister(this);
        } catch (IllegalArgumentException e) {
            // finished before registering
        }
        super.onDestroy();
    }
}

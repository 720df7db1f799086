package com.Renrivo.android.slitte;

import android.os.Bundle;
import android.view.WindowManager;

import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.events.OnSelectTapEvent;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.squareup.otto.Subscribe;

/**
 * Shows one tapp (extra INTENT_EXTRA_TAPP) exclusively: full screen, without the app's
 * navigation. While it is resumed, {@link #m_busEventListener} listens on the notification bus:
 * a notification that selects a tapp closes this screen so that the main screen shows it. A
 * kiosk screen unregisters the listener, so nothing leads away from it.
 */
public class ExclusiveActivity extends BaseFragmentWebActivity {

    public static final String INTENT_EXTRA_TAPP = "INTENT_EXTRA_TAPP";

    private Tab m_tab;

    protected final Object m_busEventListener = new Object() {
        @Subscribe
        public void onSelectTapEvent(OnSelectTapEvent event) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        setContentView(R.layout.base_activity);

        m_tab = getIntent().getParcelableExtra(INTENT_EXTRA_TAPP);
        if (m_tab == null) {
            finish();
            return;
        }
        m_tab.setLoadOnFirstShow(true);
        showTab(m_tab);
    }

    /** The tapp this screen shows. */
    public Tab getTab() {
        return m_tab;
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventBus.getNotificationInstance().register(m_busEventListener);
    }

    @Override
    protected void onPause() {
        try {
            EventBus.getNotificationInstance().unregister(m_busEventListener);
        } catch (IllegalArgumentException e) {
            // not registered (a kiosk screen unregisters it itself)
        }
        super.onPause();
    }
}

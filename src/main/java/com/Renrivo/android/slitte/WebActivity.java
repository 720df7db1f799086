package com.Renrivo.android.slitte;

import android.os.Bundle;
import android.text.TextUtils;

import com.Renrivo.android.slitte.data.model.Tab;

import java.util.ArrayList;

/**
 * Shows a web page on its own screen: the URL in {@link #INTENT_EXTRA_URL_EXTERN}, under the
 * title {@link #INTENT_EXTRA_TITLE} (none if empty). Its page can use the app's calls like a tapp.
 */
public class WebActivity extends BaseFragmentWebActivity {

    private ArrayList<String> m_fbPermissions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_activity);

        String title = getIntent().getStringExtra(INTENT_EXTRA_TITLE);
        if (getSupportActionBar() != null) {
            if (TextUtils.isEmpty(title)) {
                getSupportActionBar().hide();
            } else {
                getSupportActionBar().setTitle(title);
            }
        }

        String url = getIntent().getStringExtra(INTENT_EXTRA_URL_EXTERN);
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        Tab tab = new Tab();
        tab.setUrl(url);
        tab.setLoadOnFirstShow(true);
        showTab(tab);
    }

    @Override
    protected void onResume() {
        super.onResume();
        applyFBPermissions();
    }

    /** The Facebook permissions that a login from this page asks for. */
    public void setFBPermissions(ArrayList<String> permissions) {
        m_fbPermissions = permissions;
        applyFBPermissions();
    }

    private void applyFBPermissions() {
        if (m_fbPermissions != null && m_urlFragment != null && m_urlFragment.getWebView() != null) {
            m_urlFragment.getWebView().getChaynsCalls().setFBPermissions(m_fbPermissions);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}

package com.Renrivo.android.slitte;

import android.os.Bundle;

import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.fragments.NewURLFragment;

/**
 * Base of the screens that show one web page in a {@link NewURLFragment} (login page, web
 * activity, exclusive tapp). Holds the fragment and answers the page's calls for re-rendering
 * and pull-to-refresh.
 */
public class BaseFragmentWebActivity extends BaseFragmentActivity {

    protected NewURLFragment m_urlFragment;

    /**
     * Shows {@code tab} in a URL fragment in R.id.llFragmentContainer of R.layout.base_activity;
     * a recreated activity takes the fragment it had.
     */
    protected void showTab(Tab tab) {
        // A recreated activity already has its fragment restored. It is reused and {@code tab} is
        // ignored; adding another would stack a second page.
        m_urlFragment = (NewURLFragment) getSupportFragmentManager().findFragmentById(R.id.llFragmentContainer);
        if (m_urlFragment != null) {
            return;
        }
        Bundle args = new Bundle();
        args.putParcelable("TAB_ARGS_PARCEL", tab);
        m_urlFragment = (NewURLFragment) NewURLFragment.instantiate(this, NewURLFragment.class.getName(), args);
        // commitNow attaches the fragment before showTab returns, so the calls below can reach it
        // at once.
        getSupportFragmentManager().beginTransaction().add(R.id.llFragmentContainer, m_urlFragment).commitNow();
    }

    /**
     * m_urlFragment is null until showTab has run; these calls then do nothing.
     */
    public void forceRerenderWebview() {
        if (m_urlFragment != null) {
            m_urlFragment.forceRerenderWebview();
        }
    }

    /** Turns the page's pull-to-refresh on or off. */
    public void pulltoRefresh(boolean enabled) {
        if (m_urlFragment != null && m_urlFragment.getRefreshableView() != null) {
            m_urlFragment.getRefreshableView().setEnabled(enabled);
        }
    }

    public boolean isPTREnabled() {
        return m_urlFragment != null && m_urlFragment.getRefreshableViewEnabled();
    }
}

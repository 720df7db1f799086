package com.Renrivo.android.slitte.fragments.base;

import android.view.View;

/**
 * The base of the tapps that the app shows as a native list instead of a web page. The main
 * screen tells it when it becomes visible and when its size changed.
 */
public abstract class BaseListFragment extends BaseFragment {

    /** Called when the fragment became the visible tapp. */
    public void onVisible() {
    }

    /** Lays the list out anew, e.g. after the screen turned or the keyboard opened. */
    public void recalculateView() {
        // getView() is null before the view is created and after it is destroyed, so a call then
        // does nothing.
        View view = getView();
        if (view != null) {
            view.requestLayout();
        }
    }
}

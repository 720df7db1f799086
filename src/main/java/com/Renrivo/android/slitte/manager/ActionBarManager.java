package com.Renrivo.android.slitte.manager;

import android.content.res.TypedArray;

import com.Renrivo.android.slitte.SlitteApp;

/** The action bar's measures, and the scroll hook of fragments that move with it. */
public class ActionBarManager {

    /** A fragment whose content scrolls when the activity tells it to. */
    public interface FreakyScrolling {
        void scrollView(int y);
    }

    private ActionBarManager() {
    }

    /** Height in px of the action bar in the app's theme. */
    public static int getActionBarHeight() {
        // Resolved against the application's theme, not an activity's, so an activity's own theme
        // is not reflected.
        TypedArray attrs = SlitteApp.getAppContext().getTheme().obtainStyledAttributes(new int[]{android.R.attr.actionBarSize});
        try {
            // 0 when the theme defines no action bar size.
            return attrs.getDimensionPixelSize(0, 0);
        } finally {
            attrs.recycle();
        }
    }
}

package com.Renrivo.android.slitte.manager;

import com.google.android.material.snackbar.Snackbar;

/** The one snackbar a web page may show at a time. */
public class SnackbarManager {

    private static SnackbarManager INSTANCE;

    private Snackbar m_snackbar;

    private SnackbarManager() {
    }

    public static synchronized SnackbarManager getINSTANCE() {
        if (INSTANCE == null) {
            INSTANCE = new SnackbarManager();
        }
        return INSTANCE;
    }

    /**
     * Does nothing when no snackbar is held. The field is cleared after dismissing, so a repeated
     * call dismisses nothing twice.
     */
    public synchronized void hideSnackbar() {
        if (m_snackbar != null) {
            m_snackbar.dismiss();
            m_snackbar = null;
        }
    }
}

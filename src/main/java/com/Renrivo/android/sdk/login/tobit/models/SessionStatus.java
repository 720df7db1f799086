package com.Renrivo.android.sdk.login.tobit.models;

/**
 * State of a login session. FORCE_LOGOUT: the server refused the session's token; the app must
 * log out.
 */
public enum SessionStatus {
    /**
     * Saved by name; renaming a constant makes a stored session restore as NOT_LOGGED_IN.
     */
    NOT_LOGGED_IN,
    LOGGED_IN,
    FORCE_LOGOUT
}

package com.Renrivo.android.sdk.login;

/**
 * How the user signed in; the ordinal is what the setting {@code LOGIN_TYPE} stores
 * (0: no login).
 */
public enum LoginTypes {
    /**
     * Stored by ordinal: add new types only at the end, or saved settings read as another type.
     */
    None,
    Tobit,
    Facebook,
    Google
}

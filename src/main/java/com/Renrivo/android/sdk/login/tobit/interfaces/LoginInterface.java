package com.Renrivo.android.sdk.login.tobit.interfaces;

import com.Renrivo.android.sdk.login.tobit.models.SessionStatus;

/**
 * Receives the changes of a session; called on the main thread.
 */
public interface LoginInterface {

    /** The session's status is set (opened, renewed, forced out, closed). */
    void onLogin(SessionStatus sessionStatus, SessionStatus oldSessionStatus, String message);

    /** A session was opened with a device token. */
    void onDeviceTokenLogin(SessionStatus sessionStatus, SessionStatus oldSessionStatus, String message);

    /** The id token asked for with {@code SessionV2.requestIdToken()} has arrived. */
    void onIdToken(String idToken);
}

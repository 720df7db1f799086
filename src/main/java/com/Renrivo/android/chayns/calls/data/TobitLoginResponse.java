package com.Renrivo.android.chayns.calls.data;

import com.Renrivo.android.chayns.calls.action.general.TobitLoginCall;

/**
 * Answer of a login: its state and the user's token.
 */
public class TobitLoginResponse {
    private final TobitLoginCall.STATES loginState;
    private final String accessToken;

    /**
     * Keeps state and token as given, without checks; both fields are final, so a response never
     * changes.
     */
    public TobitLoginResponse(TobitLoginCall.STATES loginState, String accessToken) {
        this.loginState = loginState;
        this.accessToken = accessToken;
    }
}

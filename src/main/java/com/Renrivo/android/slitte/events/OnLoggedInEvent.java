package com.Renrivo.android.slitte.events;

import com.Renrivo.android.chayns.calls.action.general.TobitLoginCall;

/** Posted when the user logged in, or was found logged in already. */
public class OnLoggedInEvent {
    private final TobitLoginCall.STATES m_loginState;

    public OnLoggedInEvent(TobitLoginCall.STATES loginState) {
        m_loginState = loginState;
    }

    public TobitLoginCall.STATES getLoginState() {
        return m_loginState;
    }
}

package com.Renrivo.android.slitte.events;

import android.content.Intent;

/** Carries the intent with which the system delivered an NFC tag. */
public class OnNFCReceivedFromSystemIntentEvent {
    private final Intent m_intent;

    public OnNFCReceivedFromSystemIntentEvent(Intent intent) {
        m_intent = intent;
    }

    public Intent getIntent() {
        return m_intent;
    }
}

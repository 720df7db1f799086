package com.Renrivo.android.slitte.events;

import com.google.gson.annotations.SerializedName;

/**
 * Posted by the NFC recognition check while it watches a card: whether the card is still there.
 * The page that asked for the recognition gets it as JSON.
 */
public class OnNFCCardRecognitionEvent {
    /**
     * The page reads the key "isConnected". The field may be renamed, but changing the annotation
     * changes what the page gets.
     */
    @SerializedName("isConnected")
    private final boolean m_connected;

    public OnNFCCardRecognitionEvent(boolean connected) {
        m_connected = connected;
    }

    public boolean isConnected() {
        return m_connected;
    }
}

package com.Renrivo.android.chayns.calls.factories;

import com.Renrivo.android.chayns.calls.data.Callback;

/**
 * NFC cards laid on the device.
 */
public interface NFCFactory {
    /**
     * Reads cards for the page: each card read goes to the callback as its RFID or, with
     * personId, as the person id of its owner. A null callback stops it; the app reads NFC while
     * the page waits for a card.
     */
    void setNFCCallback(boolean personId, Callback<String> callback);

    /**
     * Watches a card laid on the device: the callback hears when it is there and when it is taken
     * away, checked every interval ms (vibrating on both if vibrate). A null callback stops it.
     */
    void setNFCRecognition(long interval, boolean vibrate, Callback<Object> callback);
}

package com.Renrivo.android.slitte.web.call;

import android.os.Bundle;

import com.Renrivo.android.chayns.calls.data.Callback;
import com.Renrivo.android.slitte.events.OnNFCEvent;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.slitte.web.ChaynsWebViewCallback;
import com.Renrivo.android.slitte.web.IChaynsWebView;

/**
 * NFC cards for the page: the card's RFID, the person of the card, or the recognition of a card
 * held to the device (reported while it stays and when it is taken away). NFC reading is on while
 * the page has any of these callbacks.
 */
public class ChaynsNFCFactory {
    private final IChaynsWebView webView;

    public ChaynsNFCFactory(IChaynsWebView webView) {
        this.webView = webView;
    }

    /** The page gets the RFID of each card read; null stops it. */
    public void setNfcRfidCallback(Callback<String> callback) {
        setCallback(ChaynsWebViewCallback.NFC_RFID, callback);
    }

    /** The page gets the person id of each card read; null stops it. */
    public void setNfcPersonIdCallback(Callback<String> callback) {
        setCallback(ChaynsWebViewCallback.NFC_PERSONID, callback);
    }

    /**
     * The page learns whether a card held to the device is still there, checked every intervalMs
     * (vibrating when it goes with vibrate); silentDisconnectCallback names the page's function
     * that is called when the card goes while the page is not shown. A null callback stops it.
     */
    public void setNfcRecognition(Callback<Object> callback, long intervalMs, boolean vibrate, String silentDisconnectCallback) {
        if (callback == null) {
            webView.setNFCRecognition(null, null);
            webView.setNFCSilentDisconnectCallback(null);
        } else {
            Bundle interval = new Bundle();
            interval.putLong("interval", intervalMs);
            Bundle vibration = new Bundle();
            vibration.putBoolean("vibrate", vibrate);
            webView.setNFCRecognition(interval, vibration);
            webView.setNFCSilentDisconnectCallback(silentDisconnectCallback);
        }
        setCallback(ChaynsWebViewCallback.NFC_RECOGNITION, callback);
    }

    private <T> void setCallback(ChaynsWebViewCallback key, Callback<T> callback) {
        if (callback == null) {
            webView.removeCallback(key);
        } else {
            webView.setCallback(key, (IValueCallback<T>) callback::callback);
        }
        boolean nfcNeeded = webView.hasCallback(ChaynsWebViewCallback.NFC_RFID)
                || webView.hasCallback(ChaynsWebViewCallback.NFC_PERSONID)
                || webView.hasCallback(ChaynsWebViewCallback.NFC_RECOGNITION);
        EventBus.getInstance().post(new OnNFCEvent(nfcNeeded));
    }
}

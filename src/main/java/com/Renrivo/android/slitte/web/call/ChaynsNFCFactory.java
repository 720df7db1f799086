package com.Renrivo.android.slitte.web.call;

import android.os.Bundle;

import com.Renrivo.android.chayns.calls.data.Callback;
import com.Renrivo.android.chayns.calls.factories.NFCFactory;
import com.Renrivo.android.slitte.events.OnNFCEvent;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.slitte.web.ChaynsWebViewCallback;
import com.Renrivo.android.slitte.web.IChaynsWebView;

/**
 * NFC cards for the page: registers the page's callbacks, which the web view fires when the
 * activity reads a card (NFC_RFID, NFC_PERSONID) or the recognition check reports one
 * (NFC_RECOGNITION, with the interval and vibrate flag that the activity hands to the check),
 * and has the activity read NFC while any of them is registered.
 */
public class ChaynsNFCFactory implements NFCFactory {
    private final IChaynsWebView webView;

    public ChaynsNFCFactory(IChaynsWebView webView) {
        this.webView = webView;
    }

    @Override
    public void setNFCCallback(boolean personId, Callback<String> callback) {
        // personId chooses the slot. The RFID and person-id callbacks are kept apart.
        setCallback(personId ? ChaynsWebViewCallback.NFC_PERSONID : ChaynsWebViewCallback.NFC_RFID, callback);
    }

    @Override
    public void setNFCRecognition(long interval, boolean vibrate, Callback<Object> callback) {
        Bundle intervalBundle = new Bundle();
        intervalBundle.putLong("interval", interval);
        Bundle vibrateBundle = new Bundle();
        vibrateBundle.putBoolean("vibrate", vibrate);
        // The interval and vibrate flag are handed over before the callback is registered.
        webView.setNFCRecognitionInterval(intervalBundle);
        webView.setNFCRecognitionVibrate(vibrateBundle);
        setCallback(ChaynsWebViewCallback.NFC_RECOGNITION, callback);
    }

    private <T> void setCallback(ChaynsWebViewCallback key, Callback<T> callback) {
        if (callback != null) {
            // A null callback clears only this slot.
            webView.setCallback(key, (IValueCallback<T>) callback::callback);
        } else {
            webView.removeCallback(key);
        }
        // Recomputed across all three slots after every change, so clearing one slot keeps reading
        // on while another remains. The event is posted even when nothing changed.
        boolean reading = webView.hasCallback(ChaynsWebViewCallback.NFC_RFID) || webView.hasCallback(ChaynsWebViewCallback.NFC_PERSONID)
                || webView.hasCallback(ChaynsWebViewCallback.NFC_RECOGNITION);
        EventBus.getInstance().post(new OnNFCEvent(reading));
    }
}

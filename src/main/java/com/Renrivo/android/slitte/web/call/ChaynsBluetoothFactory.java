package com.Renrivo.android.slitte.web.call;

import android.app.Activity;

import com.Renrivo.android.chayns.calls.data.Callback;
import com.Renrivo.android.chayns.calls.factories.BluetoothFactory;
import com.Renrivo.android.slitte.SlitteActivity;
import com.Renrivo.android.slitte.web.IChaynsWebView;

/**
 * Bluetooth for the page: the app's BLE server, which the main screen runs (see
 * SlitteActivity.bleServer); on other screens the call does nothing.
 */
public class ChaynsBluetoothFactory implements BluetoothFactory {
    private final IChaynsWebView webView;

    public ChaynsBluetoothFactory(IChaynsWebView webView) {
        this.webView = webView;
    }

    @Override
    public void bleServer(boolean enable, Callback<Object> callback) {
        Activity activity = webView.getActivity();
        if (activity instanceof SlitteActivity) {
            activity.runOnUiThread(() -> ((SlitteActivity) activity).bleServer(enable, callback));
        }
    }
}

package com.Renrivo.android.slitte.web.call;

import android.app.Activity;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;

import com.Renrivo.android.chayns.calls.data.BleDevice;
import com.Renrivo.android.chayns.calls.data.BleServerResponse;
import com.Renrivo.android.chayns.calls.data.Callback;
import com.Renrivo.android.chayns.calls.factories.BluetoothFactory;
import com.Renrivo.android.slitte.SlitteActivity;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;
import com.Renrivo.android.slitte.web.ChaynsWebViewCallback;
import com.Renrivo.android.slitte.web.IChaynsWebView;

import java.util.function.Consumer;

/**
 * Bluetooth for the page: the web view's BLE scan (its BLUETOOTH callback), and the app's BLE
 * server with the Wi-Fi set-up of a device, which the main screen runs (see
 * SlitteActivity.bleServer, startBleServer); on other screens those calls do nothing.
 */
public class ChaynsBluetoothFactory implements BluetoothFactory {
    private final IChaynsWebView webView;

    public ChaynsBluetoothFactory(IChaynsWebView webView) {
        this.webView = webView;
    }

    private void onMainScreen(Consumer<SlitteActivity> task) {
        Activity activity = webView.getActivity();
        if (activity instanceof SlitteActivity) {
            activity.runOnUiThread(() -> task.accept((SlitteActivity) activity));
        }
    }

    @Override
    public void bleServer(boolean enable, String setupKey, Callback<Object> callback) {
        onMainScreen(activity -> {
            // the setup key's service is advertised (and stopped) by the server's autostart part
            if (!enable || setupKey != null) {
                activity.startBleServer(enable, setupKey, !enable ? null : status -> {
                    BleServerResponse response = new BleServerResponse();
                    response.setBleStatus(status);
                    callback.callback(response);
                });
            }
            activity.bleServer(enable, callback);
        });
    }

    @Override
    public void bleScan(Callback<BleDevice> callback) {
        if (callback != null) {
            webView.setCallback(ChaynsWebViewCallback.BLUETOOTH, (IValueCallback<ScanResult>) result -> {
                ScanRecord record = result.getScanRecord();
                callback.callback(new BleDevice(record != null ? record.getDeviceName() : null, result.getDevice().getAddress(), null, null, false));
            });
        } else {
            webView.removeCallback(ChaynsWebViewCallback.BLUETOOTH);
        }
        webView.enableBluetoothScan(callback != null);
    }

    @Override
    public void bleWifiScan(String id, Callback<Object> callback) {
        onMainScreen(activity -> activity.bleWifiScan(id, callback));
    }

    @Override
    public void bleConnectWifi(String ssid, String password, int networkType, String ip, String gateway, String dns, Callback<Object> callback) {
        onMainScreen(activity -> activity.bleConnectWifi(ssid, password, networkType, ip, gateway, dns, callback));
    }
}

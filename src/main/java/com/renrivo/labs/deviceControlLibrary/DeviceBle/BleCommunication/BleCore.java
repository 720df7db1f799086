package com.renrivo.labs.deviceControlLibrary.DeviceBle.BleCommunication;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.renrivo.labs.deviceControlLibrary.DeviceBle.BleCommunication.enums.BleIntentType;
import com.renrivo.labs.deviceControlLibrary.Util.BaseUtil;
import com.renrivo.labs.deviceControlLibrary.Util.LogUtil;

/**
 * The phone's Bluetooth: manager, adapter, on/off state. Reports Bluetooth being turned on or off
 * to the client's callback until unregisterReceiver is called.
 */
public class BleCore {

    private static final String TAG = BaseUtil.createTag(BleCore.class);

    private final Context context;
    private final BluetoothManager btManager;
    private final BluetoothAdapter btAdapter;
    private boolean receiverRegistered;

    private final BroadcastReceiver stateReceiver;

    BleCore(final BleClient bleClient) {
        this.context = bleClient.getContext();
        this.btManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        // Without a Bluetooth service both stay null and btIsOn() returns false.
        this.btAdapter = btManager != null ? btManager.getAdapter() : null;
        this.stateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The default ERROR matches neither branch. Intermediate states such as turning on
                // or off are ignored.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                if (state == BluetoothAdapter.STATE_ON) {
                    // Adapter events concern no single device, hence null.
                    bleClient.getBleCallback().onUpdate(null, BleIntentType.BLUETOOTH_TURNED_ON);
                } else if (state == BluetoothAdapter.STATE_OFF) {
                    bleClient.getBleCallback().onUpdate(null, BleIntentType.BLUETOOTH_TURNED_OFF);
                }
            }
        };
        // The receiver is live from construction on and stays registered until unregisterReceiver.
        context.registerReceiver(stateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        receiverRegistered = true;
    }

    public BluetoothManager getBtManager() {
        return btManager;
    }

    public BluetoothAdapter getBtAdapter() {
        return btAdapter;
    }

    public boolean btIsOn() {
        return btAdapter != null && btAdapter.isEnabled();
    }

    public void unregisterReceiver() {
        // A second call does nothing; unregistering a receiver that is not registered throws.
        if (!receiverRegistered) {
            return;
        }
        try {
            context.unregisterReceiver(stateReceiver);
        } catch (Exception e) {
            // The failure is only logged. The flag is cleared anyway, so there is no retry.
            LogUtil.w(TAG, e, "unregisterReceiver failed");
        }
        receiverRegistered = false;
    }
}

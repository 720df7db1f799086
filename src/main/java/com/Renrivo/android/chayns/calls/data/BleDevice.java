/*
 * A Serializable holder for one BLE device's name, MAC address, model, setup key and two flags,
 * connected and keepAlive, all changeable through setters.
 */
package com.Renrivo.android.chayns.calls.data;

import java.io.Serializable;

public class BleDevice implements Serializable {

    /**
     * No constructor or setter checks these strings, so any of them may be null.
     */
    private String name, macAddress, model, setupKey;
    private boolean connected, keepAlive;

    /**
     * connected comes before keepAlive here, and swapping two adjacent booleans still compiles.
     */
    public BleDevice(String name, String macAddress, String model, String setupKey, boolean connected, boolean keepAlive) {
        this.name = name;
        this.macAddress = macAddress;
        this.model = model;
        this.connected = connected;
        this.setupKey = setupKey;
        this.keepAlive = keepAlive;
    }

    /**
     * Works like the six-argument constructor with keepAlive fixed to false.
     */
    public BleDevice(String name, String macAddress, String model, String setupKey, boolean connected) {
        this.name = name;
        this.macAddress = macAddress;
        this.model = model;
        this.connected = connected;
        this.setupKey = setupKey;
        this.keepAlive = false;
    }

    public String getName() {
        return name;
    }

    public String getMacAddress() {
        return macAddress;
    }

    /**
     * Returns the model field. There is no getModel, so this getter pairs with setModel.
     */
    public String getType() {
        return model;
    }

    public void setSetupKey(String setupKey) {
        this.setupKey = setupKey;
    }

    public String getSetupKey() {
        return setupKey;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public boolean isConnected() {
        return connected;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isKeepAlive() {
        return keepAlive;
    }

    public void setKeepAlive(boolean keepAlive) {
        this.keepAlive = keepAlive;
    }
}

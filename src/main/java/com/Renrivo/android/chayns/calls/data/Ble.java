/*
 * Holds three enums that each tie a BLE constant to a fixed integer code, returned by getValue().
 * No method here maps an integer back to a constant.
 */
package com.Renrivo.android.chayns.calls.data;

public class Ble {
    //ENUMS

    public enum BleResults {
        /**
         * Each code equals ordinal() + 1. Compare getValue() rather than ordinal(), because
         * ordinals shift if constants are reordered.
         */
        SCAN_WIFI_STATUS(1),
        SCAN_WIFI_RESULT(2),
        CONNECT_WIFI_STATUS(3),
        BLE_DEVICE_INFO(4);

        private int value;

        BleResults(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Commands which are executed on the BLE device.
     */
    public enum BleCommands {
        SCAN_WIFI(1),
        CONNECT_WIFI(2),
        DISCONNECT_BLE(3),
        SET_CONNECTED(4),
        KEEP_ALIVE(5);

        private int value;

        BleCommands(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * The status of the BLE connection.
     */
    public enum BleStatus {
        /**
         * Status codes start at 0, while result and command codes start at 1. So the number 1
         * means CONNECTED here but SCAN_WIFI_STATUS or SCAN_WIFI in the other enums.
         */
        SCANNING(0),
        CONNECTED(1),
        DISCONNECTED(2),
        STOPPED(3),
        NO_LOCATION_PERMISSION(4);

        private int value;

        BleStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}

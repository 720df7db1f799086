package com.renrivo.labs.deviceControlLibrary.DeviceCmd;

/**
 * The generic action types shared by all modules: 0 search device, 1 connect, 2 disconnect,
 * 3 create key, 4 delete key, 5 use key, 6 connection state, 7 finish multi search. Module actions
 * start at 300.
 */
public final class DeviceActionType {

    /**
     * Constants exist only for the three key actions that isKeyCommand tests.
     */
    private static final int CREATE_KEY = 3;
    private static final int DELETE_KEY = 4;
    private static final int USE_KEY = 5;

    private DeviceActionType() {
    }

    /**
     * Key actions are handled by the authentication, not over BLE.
     */
    public static boolean isKeyCommand(Integer actionType) {
        // Null is checked first: the comparisons unbox actionType, and unboxing null throws a
        // NullPointerException.
        return actionType != null && (actionType == CREATE_KEY || actionType == DELETE_KEY || actionType == USE_KEY);
    }
}

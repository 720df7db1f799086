package com.Renrivo.android.slitte.data.model;

/** Why the e-bike auto-unlock service cannot run. */
public class IWeechUnlockException extends Exception {

    public enum Type {
        BLUETOOTH_OFF,
        PLAY_SERVICES_NOT_AVAILABLE,
        NEARBY_PERMISSIONS_NOT_GRANTED
    }

    private final Type m_type;

    public IWeechUnlockException(Type type) {
        // The message is the constant's name, e.g. "BLUETOOTH_OFF"; a null type gives "null".
        // getMsg() returns the same text.
        super(String.valueOf(type));
        m_type = type;
    }

    public Type getType() {
        return m_type;
    }

    public String getMsg() {
        return getMessage();
    }
}

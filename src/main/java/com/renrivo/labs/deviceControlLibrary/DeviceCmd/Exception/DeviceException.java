package com.renrivo.labs.deviceControlLibrary.DeviceCmd.Exception;

import com.renrivo.labs.deviceControlLibrary.DeviceCmd.ProgressErrorType;

/**
 * An error of a device command; its ProgressErrorType is the code the callers report.
 */
public class DeviceException extends Exception {

    private final ProgressErrorType exceptionType;

    public DeviceException(ProgressErrorType exceptionType) {
        this(exceptionType, null, null);
    }

    public DeviceException(ProgressErrorType exceptionType, String message) {
        this(exceptionType, message, null);
    }

    public DeviceException(ProgressErrorType exceptionType, Exception cause) {
        // A cause gives the message its toString, e.g. "java.io.IOException: timeout".
        this(exceptionType, cause != null ? cause.toString() : null, cause);
    }

    /**
     * Every constructor ends here; message, cause and even the type may be null.
     */
    public DeviceException(ProgressErrorType exceptionType, String message, Exception cause) {
        super(message, cause);
        this.exceptionType = exceptionType;
    }

    public ProgressErrorType getExceptionType() {
        return exceptionType;
    }

    /**
     * One line for logs: type, code, message and cause.
     */
    public String getLogString() {
        // A null type still logs, as "DeviceException null (-1)"; message and cause parts appear
        // only when set.
        return "DeviceException " + exceptionType + " (" + (exceptionType != null ? exceptionType.getNumVal() : -1) + ")"
                + (getMessage() != null ? ": " + getMessage() : "")
                + (getCause() != null ? ", cause: " + getCause() : "");
    }
}

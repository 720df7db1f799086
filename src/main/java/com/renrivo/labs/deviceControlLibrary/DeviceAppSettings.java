package com.renrivo.labs.deviceControlLibrary;

import com.google.gson.annotations.SerializedName;
import com.renrivo.labs.deviceControlLibrary.Util.BaseUtil;
import com.renrivo.utilities.logger.LogData;

/**
 * Settings of a module that hold for all its commands.
 */
public class DeviceAppSettings {

    /**
     * Backend that checks a booking before a command that needs online authorization. Empty: no
     * check (the app has authorised the user itself).
     */
    @SerializedName("validateBookingUrl")
    private String validateBookingUrl = "";

    /**
     * Safety net: a command still running after this time is ended with COMMAND_EXECUTION_TIMEOUT,
     * so a device that never answers cannot block the queue.
     */
    @SerializedName("fallbackCommandExecutionTimeoutMs")
    private int fallbackCommandExecutionTimeoutMs = 60000;

    /**
     * BackendAuthentication treats both null and empty as no check.
     */
    public String getValidateBookingUrl() {
        return validateBookingUrl;
    }

    public void setValidateBookingUrl(String validateBookingUrl) {
        this.validateBookingUrl = validateBookingUrl;
    }

    /**
     * The value is in milliseconds despite the name; the default 60000 is one minute.
     */
    public int getFallbackCommandExecutionTimeout() {
        return fallbackCommandExecutionTimeoutMs;
    }

    public LogData getLogData() {
        return new LogData().add("app_settings", BaseUtil.toPrettyJson(this));
    }
}

package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;
import com.Renrivo.android.chayns.calls.data.Callback;

import java.util.ArrayList;

/**
 * Bridge call that passes settings, booking and actions to the call interface and hands the result
 * to the JavaScript function named by callback.
 */
public class BleLockActionCall extends BaseChaynsCall {

    /**
     * All four fields are marked JSONRequired, so a request must carry each of them.
     */
    @JSONRequired
    private String callback;

    @JSONRequired
    private BleLockSettings settings;

    @JSONRequired
    private BleLockBooking booking;

    @JSONRequired
    private BleLockActions actions;


    @Override
    public void call(final BaseCallsInterface _requestHandler) {
        // The result comes back asynchronously through the callback, so nothing is returned from
        // call itself.
        _requestHandler.getCallInterface().sendBleLockAction(settings, booking, actions, new Callback<BleLockActionResult>() {
            @Override
            public void callback(BleLockActionResult _response) {
                injectJavascript(_requestHandler, callback, _response);
            }
        });
    }

    /**
     * Every setting is a boxed type, so a value left out of the request stays null rather than
     * becoming zero or false.
     */
    public static class BleLockSettings {
        private Boolean forceAuthRequest;
        private Integer matchMode;
        private Integer onlineAuthTimeoutMs;
        private Integer scanMode;
        private Integer scanTimeoutMs;
        private Integer connectTimeoutMs;
        private Integer actionTimeoutMs;
        private Integer actionPauseMs;

        private Integer maxCommandQueueSize;
        private String validateBookingUrl;


        public BleLockSettings() {
        }

        public Boolean getForceAuthRequest() {
            return forceAuthRequest;
        }

        public Integer getOnlineAuthTimeoutMs() {
            return onlineAuthTimeoutMs;
        }

        public Integer getMatchMode() {
            return matchMode;
        }

        public Integer getScanMode() {
            return scanMode;
        }

        public Integer getScanTimeoutMs() {
            return scanTimeoutMs;
        }

        public Integer getConnectTimeoutMs() {
            return connectTimeoutMs;
        }

        public Integer getActionTimeoutMs() {
            return actionTimeoutMs;
        }

        public Integer getActionPauseMs() {
            return actionPauseMs;
        }

        public Integer getMaxCommandQueueSize() {
            return maxCommandQueueSize;
        }

        public String getValidateBookingUrl() {
            return validateBookingUrl;
        }
    }

    /**
     * The timestamps are primitive longs, so a missing begin or end reads as 0, not null.
     */
    public static class BleLockBooking {
        private String id;
        private Integer lockType;
        private String lockId;
        private String lockName;
        private long beginTimestampMs;
        private long endTimestampMs;


        public BleLockBooking() {
        }

        public String getId() {
            return id;
        }

        public Integer getLockType() {
            return lockType;
        }

        public String getLockId() {
            return lockId;
        }

        public String getLockName() {
            return lockName;
        }

        public long getBeginTimestampMs() {
            return beginTimestampMs;
        }

        public long getEndTimestampMs() {
            return endTimestampMs;
        }
    }


    /**
     * Only bleAuthPassword is required; every other action is optional and stays null when absent.
     */
    public static class BleLockActions {
        @JSONRequired
        private String bleAuthPassword;
        private Boolean unlock;
        private Boolean disconnect;
        private String newBleAuthPassword;
        private String bleAdminKey;
        private String newBleAdminKey;
        private Integer newUnlockTime;
        private String newBleName;
        private Boolean setHardwareButtonActive;
        private Boolean setAutoUnlockOnLowBattery;
        private Boolean requestStatus;

        public BleLockActions() {
        }

        public String getBleAuthPassword() {
            return bleAuthPassword;
        }

        public Boolean getUnlock() {
            return unlock;
        }

        public Boolean getDisconnect() {
            return disconnect;
        }

        public String getNewBleAuthPassword() {
            return newBleAuthPassword;
        }

        public String getBleAdminKey() {
            return bleAdminKey;
        }

        public String getNewBleAdminKey() {
            return newBleAdminKey;
        }

        public Integer getNewUnlockTime() {
            return newUnlockTime;
        }

        public String getNewBleName() {
            return newBleName;
        }

        public Boolean getSetHardwareButtonActive() {
            return setHardwareButtonActive;
        }

        public Boolean getSetAutoUnlockOnLowBattery() {
            return setAutoUnlockOnLowBattery;
        }

        public Boolean getRequestStatus() {
            return requestStatus;
        }
    }


    /**
     * Result sent back to JavaScript; lockInfos is final and is set only by the constructor.
     */
    public static class BleLockActionResult {
        private final ArrayList<BleLockInfos> lockInfos;
        private Boolean bleConnected;
        private Integer progressType;
        private BleLockException lockException;

        /**
         * progressType must not be null, because getValue is called on it here and a null would
         * throw.
         */
        public BleLockActionResult(ArrayList<BleLockInfos> infos, Boolean bleConnected, ProgressType progressType, BleLockException lockException) {
            this.lockInfos = infos;
            this.bleConnected = bleConnected;
            // The enum is stored as its int value, e.g. CONNECTED becomes 4, so the receiver sees
            // a number.
            this.progressType = progressType.getValue();
            this.lockException = lockException;
        }

        public ArrayList<BleLockInfos> getLockInfos() {
            return lockInfos;
        }

        public Boolean getBleConnected() {
            return bleConnected;
        }

        public Integer getProgressType() {
            return progressType;
        }

        public BleLockException getLockException() {
            return lockException;
        }


        public static class BleLockException {
            private Integer exceptionType;
            private String message;

            public BleLockException(Integer exceptionType, String message) {
                this.exceptionType = exceptionType;
                this.message = message;
            }

            public Integer getExceptionType() {
                return exceptionType;
            }

            public String getMessage() {
                return message;
            }
        }

        /**
         * The values are explicit rather than ordinals, so reordering the constants does not
         * change what the receiver gets.
         */
        public enum ProgressType {
            ERROR(0),
            SEARCHING(1),
            FOUND(2),
            CONNECTING(3),
            CONNECTED(4),
            COMMAND_EXECUTED(5);

            private int value;

            ProgressType(int value){
                this.value = value;
            }

            public int getValue() {
                return value;
            }

        }
    }

    /**
     * Per-lock state, filled through its setters; any field never set stays null.
     */
    public static class BleLockInfos {
        private String lockName;
        private String lockId;
        private Boolean authOk;
        private Boolean unlocked;
        private Byte batVal;
        private Integer batVoltage;
        private Boolean thingLocked;
        private Byte vendorLockType;
        private Byte errorCode;
        private Boolean autoUnlockOnLowBattery;
        private Byte revision;
        private String firmwareVersion;
        private Boolean unlockModeBleOnly;
        private Boolean antiTheftModeAuto;
        private Integer unlockDuration;

        public BleLockInfos() {
        }

        public Boolean getAuthOk() {
            return authOk;
        }

        public Boolean getUnlocked() {
            return unlocked;
        }

        public Byte getBatVal() {
            return batVal;
        }

        public Integer getBatVoltage() {
            return batVoltage;
        }

        public Byte getVendorLockType() {
            return vendorLockType;
        }

        public Byte getErrorCode() {
            return errorCode;
        }

        public Boolean getAutoUnlockOnLowBattery() {
            return autoUnlockOnLowBattery;
        }

        public String getFirmwareVersion() {
            return firmwareVersion;
        }

        public Byte getRevision() {
            return revision;
        }

        public Boolean getUnlockModeBleOnly() {
            return unlockModeBleOnly;
        }

        public Boolean getAntiTheftModeAuto() {
            return antiTheftModeAuto;
        }

        public String getLockName() {
            return lockName;
        }

        public String getLockId() {
            return lockId;
        }

        public Boolean getThingLocked() {
            return thingLocked;
        }


        public void setLockName(String lockName) {
            this.lockName = lockName;
        }

        public void setLockId(String lockId) {
            this.lockId = lockId;
        }

        public void setAuthOk(Boolean authOk) {
            this.authOk = authOk;
        }

        public void setUnlocked(Boolean unlocked) {
            this.unlocked = unlocked;
        }

        public void setBatVal(Byte batVal) {
            this.batVal = batVal;
        }

        public void setBatVoltage(Integer batVoltage) {
            this.batVoltage = batVoltage;
        }

        public void setThingLocked(Boolean thingLocked) {
            this.thingLocked = thingLocked;
        }

        public void setVendorLockType(Byte vendorLockType) {
            this.vendorLockType = vendorLockType;
        }

        public void setErrorCode(Byte errorCode) {
            this.errorCode = errorCode;
        }

        public void setAutoUnlockOnLowBattery(Boolean autoUnlockOnLowBattery) {
            this.autoUnlockOnLowBattery = autoUnlockOnLowBattery;
        }

        public void setRevision(Byte revision) {
            this.revision = revision;
        }

        public void setUnlockModeBleOnly(Boolean unlockModeBleOnly) {
            this.unlockModeBleOnly = unlockModeBleOnly;
        }

        public void setAntiTheftModeAuto(Boolean antiTheftModeAuto) {
            this.antiTheftModeAuto = antiTheftModeAuto;
        }

        public void setFirmwareVersion(String firmwareVersion) {
            this.firmwareVersion = firmwareVersion;
        }

        public Integer getUnlockDuration() {
            return unlockDuration;
        }

        public void setUnlockDuration(Integer unlockDuration) {
            this.unlockDuration = unlockDuration;

        }

    }

}

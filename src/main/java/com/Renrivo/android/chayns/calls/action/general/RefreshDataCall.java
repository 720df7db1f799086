package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

/**
 * Reloads the app's data named by flags (sum of {@link DATA_TYPE} values); the page gets each
 * type once it is loaded.
 */
public class RefreshDataCall extends BaseChaynsCall {
    /**
     * Flags are added up: 3 reloads TAPPS and ACCOUNT, and 7 reloads all three.
     */
    @JSONRequired
    private Integer flags;
    /**
     * Not required, so it may be null when each loaded type is injected.
     */
    private String callback;

    @Override
    public void call(final BaseCallsInterface _requestHandler) {
        _requestHandler.getCallInterface().refreshData(flags, type -> injectJavascript(_requestHandler, callback, type));
    }

    public enum DATA_TYPE {
        /**
         * Each value is a power of two, so every sum names exactly one set of types.
         */
        TAPPS(1),
        ACCOUNT(2),
        SERVER(4);

        private final int value;

        DATA_TYPE(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}

package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;
import com.Renrivo.android.chayns.calls.data.Callback;

/**
 * Flat variant that takes lock parameters directly instead of nested objects, and reuses the
 * result type of BleLockActionCall.
 */
public class BleLockActionCallV2 extends BaseChaynsCall {
    @JSONRequired
    private String callback;

    /**
     * Primitive fields default to 0 or false when absent; only callback is required.
     */
    private int lockType;
    private int multiSearchType;
    private String lockId;
    private String lockName;
    private boolean setUnlockKey;
    private String requestBody;
    private boolean unlock;
    private boolean disconnect;

    @Override
    public void call(final BaseCallsInterface _requestHandler) {

        // The callback comes first here, and the lock parameters follow it in the argument list.
        _requestHandler.getCallInterface().sendBleLockActionV2(new Callback<BleLockActionCall.BleLockActionResult>() {
            @Override
            public void callback(BleLockActionCall.BleLockActionResult _response) {
                injectJavascript(_requestHandler, callback, _response);
            }
        }, lockType, multiSearchType, lockId, lockName, setUnlockKey, unlock, disconnect, requestBody);
    }
}

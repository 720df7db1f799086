package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

/**
 * Vibrates with the pattern (off and on durations in ms).
 */
public class VibrateCall extends BaseChaynsCall {
    @JSONRequired
    private long[] pattern;

    @Override
    public void call(BaseCallsInterface _requestHandler) {
        // Passed on unchanged. The first value is the pause before the first vibration.
        _requestHandler.getCallInterface().vibrate(pattern);
    }
}

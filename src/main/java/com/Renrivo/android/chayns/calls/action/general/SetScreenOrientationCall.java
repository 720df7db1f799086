package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

/**
 * Sets the orientation of the page's activity (an {@code ActivityInfo.SCREEN_ORIENTATION_*} value).
 */
public class SetScreenOrientationCall extends BaseChaynsCall {
    @JSONRequired
    private Integer orientation;

    @Override
    public void call(BaseCallsInterface _requestHandler) {
        // Applies the orientation; SaveScreenOrientationCall only stores one.
        _requestHandler.getCallInterface().setScreenOrientation(orientation);
    }
}

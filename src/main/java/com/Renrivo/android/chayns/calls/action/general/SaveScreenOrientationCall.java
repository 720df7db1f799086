package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

/**
 * Saves an orientation for the app, which {@link GetSavedScreenOrientationCall} answers.
 */
public class SaveScreenOrientationCall extends BaseChaynsCall {
    /**
     * Only stored, not applied; SetScreenOrientationCall changes the activity.
     */
    @JSONRequired
    private Integer orientation;

    @Override
    public void call(BaseCallsInterface _requestHandler) {
        // Passed on as given; no check against the orientation values here.
        _requestHandler.getCallInterface().saveScreenOrientation(orientation);
    }
}

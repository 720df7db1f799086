package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;

/**
 * Opens the app's page of the phone's settings.
 */
public class OpenPhoneSettingsCall extends BaseChaynsCall {
    @Override
    public void call(BaseCallsInterface _requestHandler) {
        // There is no callback, so the page is not told whether the settings opened.
        _requestHandler.getCallInterface().openPhoneSettings();
    }
}

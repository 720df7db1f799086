package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

/**
 * Shows or hides the title image of the page's tapp.
 */
public class ToggleTitleImageCall extends BaseChaynsCall {
    @JSONRequired
    private Boolean visible;

    @Override
    public void call(BaseCallsInterface _requestHandler) {
        // Sends no answer back, so the page cannot learn whether the image was shown before.
        _requestHandler.getCallInterface().toggleTitleImage(visible);
    }
}

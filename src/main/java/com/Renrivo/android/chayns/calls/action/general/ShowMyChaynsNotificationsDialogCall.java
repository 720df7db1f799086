package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;

/**
 * Shows the push settings.
 */
public class ShowMyChaynsNotificationsDialogCall extends BaseChaynsCall {
    /**
     * Both optional; may reach showMyChaynsNotificationsDialog as null.
     */
    private String place;
    private String url;

    @Override
    public void call(BaseCallsInterface _requestHandler) {
        _requestHandler.getCallInterface().showMyChaynsNotificationsDialog(place, url);
    }
}

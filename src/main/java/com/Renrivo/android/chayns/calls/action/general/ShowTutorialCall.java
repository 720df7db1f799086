package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;

/**
 * Sets the bounce interval of the QR scanner for the current tapp (time) and whether the view for
 * no sites shows (showText); a value left out stays as it is.
 */
public class ShowTutorialCall extends BaseChaynsCall {
    /**
     * Boxed, so a value left out is null rather than 0 or false. Null keeps the current setting.
     */
    private Long time;
    private Boolean showText;

    @Override
    public void call(BaseCallsInterface _requestHandler) {
        _requestHandler.getCallInterface().showTutorial(time, showText);
    }
}

package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

/**
 * With disable set, the device's Back no longer goes back but calls the page's callback;
 * without, Back goes back again.
 */
public class DisableSwipeBackGestureCall extends BaseChaynsCall {
    @JSONRequired
    private Boolean disable;
    /**
     * Optional: without it Back is still blocked, but the page is never told.
     */
    private String callback;

    @Override
    public void call(final BaseCallsInterface _requestHandler) {
        // With no result, the page gets only {"param":…} and no retVal.
        _requestHandler.getCallInterface().disableSwipeBackGesture(nothing -> injectJavascript(_requestHandler, callback, null), disable);
    }
}

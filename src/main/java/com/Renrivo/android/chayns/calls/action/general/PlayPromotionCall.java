package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

/**
 * Plays a promotion of the given tapps.
 */
public class PlayPromotionCall extends BaseChaynsCall {
    /**
     * A single string, not a list. It is handed on as the page sent it.
     */
    @JSONRequired
    private String promotionTapps;
    /**
     * These three flags default to false when absent.
     */
    private boolean infinite;
    private boolean priority;
    private boolean highPriority;
    /**
     * Not required, so it may be null when the result is injected.
     */
    private String callback;

    @Override
    public void call(final BaseCallsInterface _requestHandler) {
        _requestHandler.getCallInterface().playPromotion(promotionTapps, infinite, priority, highPriority,
                retVal -> injectJavascript(_requestHandler, callback, retVal));
    }

    public static class PlayPromotionRetValue {
        /**
         * Stays false unless it is set.
         */
        private boolean played;
    }
}

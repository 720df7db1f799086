package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

import java.util.ArrayList;

/**
 * Sets what the current promotion shows and how it changes between its items.
 */
public class SetCurrentPromotionSettingsCall extends BaseChaynsCall {
    @JSONRequired
    private String id;
    /**
     * Optional; animation and items may reach setCurrentPromotionSettings as null.
     */
    private PromotionAnimation animation;
    private ArrayList<PromotionItem> items;
    /**
     * Boxed, so when left out it is null rather than false.
     */
    private Boolean oldPromotion;
    /**
     * Optional, yet the listener is always registered and injects this name, even when it is null.
     */
    private String callback;

    @Override
    public void call(final BaseCallsInterface _requestHandler) {
        _requestHandler.getCallInterface().setCurrentPromotionSettings(id, animation, items, oldPromotion,
                retVal -> injectJavascript(_requestHandler, callback, retVal));
    }

    /**
     * Plain fields without setters, filled only from the page's JSON.
     */
    public static class PromotionAnimation {
        private int type;
        private int duration;
    }

    public static class PromotionItem {
        private String url;
        private int duration;
    }

    /**
     * Answer shape: the promotion's id and whether it was shown.
     */
    public static class PromotionRetValue {
        private String id;
        private boolean shown;
    }
}

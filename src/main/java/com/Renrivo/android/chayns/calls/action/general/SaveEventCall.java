package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

/**
 * Records an analytics event of the page.
 */
public class SaveEventCall extends BaseChaynsCall {
    @JSONRequired
    private String category;
    @JSONRequired
    private String action;
    /**
     * Optional, so saveEvent may get a null label.
     */
    private String label;
    /**
     * Primitives: when left out, value and scope both reach saveEvent as 0.
     */
    private int value;
    private int scope;

    @Override
    public void call(BaseCallsInterface _requestHandler) {
        _requestHandler.getCallInterface().saveEvent(category, action, label, value, scope);
    }
}

package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

/**
 * Pins a launcher shortcut to the tapp id.
 */
public class CreateTappShortcutCall extends BaseChaynsCall {
    @JSONRequired
    private String name;
    /**
     * A String here, and Gson also accepts a JSON number, so 42 arrives as "42".
     */
    @JSONRequired
    private String id;

    @Override
    public void call(BaseCallsInterface _requestHandler) {
        _requestHandler.getCallInterface().createTappShortcut(name, id);
    }
}

package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

/**
 * Pins a launcher shortcut to the tapp id (the current tapp when none is given).
 */
public class CreateShortcutCall extends BaseChaynsCall {
    @JSONRequired
    private String name;
    /**
     * Optional: null means the current tapp, and the other fields below are null when absent.
     */
    private Integer id;
    private String description;
    private String icon;
    private String shortName;

    @Override
    public void call(BaseCallsInterface _requestHandler) {
        _requestHandler.getCallInterface().createShortcut(name, id, description, icon, shortName);
    }
}

package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

/**
 * Reads NFC cards for the page: each card read answers with its RFID or, with personId, with
 * the person id of its owner; enable false stops it.
 */
public class NFCCall extends BaseChaynsCall {
    @JSONRequired
    private String callback;
    /**
     * Defaults to true. personId defaults to false, so the card's RFID is answered.
     */
    private boolean enable = true;
    private boolean personId;

    @Override
    public void call(final BaseCallsInterface _requestHandler) {
        // With enable false, null replaces the callback and stops the reading.
        _requestHandler.getCallInterface().setNFCCallback(personId, enable ? id -> injectJavascript(_requestHandler, callback, id) : null);
    }
}

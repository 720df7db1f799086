package com.Renrivo.android.chayns.calls.action.general;

import android.content.Intent;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

/**
 * Shares the text with an app the user chooses.
 */
public class ShareContentCall extends BaseChaynsCall {
    @JSONRequired
    private String text;
    private boolean multiLink;

    @Override
    public void call(BaseCallsInterface _requestHandler) {
        // multiLink goes to shareContent beside the intent; it is not put into the intent.
        _requestHandler.getCallInterface().shareContent(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text), multiLink);
    }
}

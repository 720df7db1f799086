package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

/**
 * Shows a dialog with a text field; the page gets the button and the text.
 */
public class ShowInputDialogCall extends BaseChaynsCall {
    @JSONRequired
    private String callback;
    /**
     * Same Dialog as ShowDialogCall, with its title, message and buttons.
     */
    @JSONRequired
    private ShowDialogCall.Dialog dialog;

    @Override
    public void call(final BaseCallsInterface _requestHandler) {
        _requestHandler.getCallInterface().showInputDialog(dialog, response -> injectJavascript(_requestHandler, callback, response));
    }

    /**
     * Answer shape: which button closed the dialog and the text typed into it.
     */
    public static class DialogInputResponse {
        private final ShowDialogCall.ButtonTypes buttonType;
        private final String text;

        public DialogInputResponse(ShowDialogCall.ButtonTypes buttonType, String text) {
            this.buttonType = buttonType;
            this.text = text;
        }
    }
}

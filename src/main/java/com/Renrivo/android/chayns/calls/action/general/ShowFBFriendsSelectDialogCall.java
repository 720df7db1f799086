package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

import java.util.ArrayList;

/**
 * Shows a dialog to choose Facebook friends; the page gets the button and the chosen ids.
 */
public class ShowFBFriendsSelectDialogCall extends BaseChaynsCall {
    @JSONRequired
    private String callback;
    /**
     * Same Dialog as ShowDialogCall, so its title, message and buttons apply here too.
     */
    @JSONRequired
    private ShowDialogCall.Dialog dialog;
    /**
     * Optional; may reach showFBFriendsDialog as null.
     */
    private ArrayList<String> friendIds;

    @Override
    public void call(final BaseCallsInterface _requestHandler) {
        _requestHandler.getCallInterface().showFBFriendsDialog(dialog, friendIds, response -> injectJavascript(_requestHandler, callback, response));
    }

    /**
     * Answer shape: which button closed the dialog and the chosen friend ids.
     */
    public static class ShowFBFriendsSelectDialogCallResponse {
        private final ShowDialogCall.ButtonTypes buttonType;
        private final ArrayList<String> selection;

        public ShowFBFriendsSelectDialogCallResponse(ShowDialogCall.ButtonTypes buttonType, ArrayList<String> selection) {
            this.buttonType = buttonType;
            this.selection = selection;
        }
    }
}

package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;
import com.Renrivo.android.chayns.calls.data.SelectDialogListItem;

import java.util.ArrayList;

/**
 * Shows a dialog with a list to choose from; the page gets the button and the chosen items.
 */
public class ShowSelectDialogCall extends BaseChaynsCall {
    @JSONRequired
    private String callback;
    /**
     * Reuses the dialog description of ShowDialogCall, so its fields follow that call's format.
     */
    @JSONRequired
    private ShowDialogCall.Dialog dialog;
    @JSONRequired
    private ArrayList<SelectDialogListItem> list;

    @Override
    public void call(final BaseCallsInterface _requestHandler) {
        // The dialog answers later. The response is then turned into JavaScript for the function
        // named by callback.
        _requestHandler.getCallInterface().showSelectDialog(dialog, list, response -> injectJavascript(_requestHandler, callback, response));
    }

    /**
     * What the page receives: the button that closed the dialog and the chosen list items.
     */
    public static class ShowSelectDialogCallResponse {
        private final ShowDialogCall.ButtonTypes buttonType;
        private final ArrayList<SelectDialogListItem> selection;

        public ShowSelectDialogCallResponse(ShowDialogCall.ButtonTypes buttonType, ArrayList<SelectDialogListItem> selection) {
            this.buttonType = buttonType;
            this.selection = selection;
        }
    }
}

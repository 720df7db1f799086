package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

import java.util.ArrayList;

/**
 * Shows a dialog; the page gets the button that closed it.
 */
public class ShowDialogCall extends BaseChaynsCall {
    @JSONRequired
    private String callback;
    @JSONRequired
    private Dialog dialog;

    @Override
    public void call(final BaseCallsInterface _requestHandler) {
        _requestHandler.getCallInterface().showDialog(dialog, button -> injectJavascript(_requestHandler, callback, button));
    }

    /**
     * Which button closed the dialog; pages get and send these names.
     */
    public enum ButtonTypes {
        POSITIVE, NEGATIVE, CANCEL
    }

    /**
     * Title, text and buttons of a dialog; the other dialog calls use it too.
     */
    public static class Dialog {
        private String title;
        private String message;
        private ArrayList<Button> buttons;

        public String getTitle() {
            return title;
        }

        public String getMessage() {
            return message;
        }

        public ArrayList<Button> getButtons() {
            return buttons;
        }
    }

    /**
     * Text and kind of one button; type tells the page which ButtonTypes constant closed the
     * dialog.
     */
    public static class Button {
        private String text;
        private ButtonTypes type;

        public String getText() {
            return text;
        }

        public ButtonTypes getType() {
            return type;
        }
    }
}

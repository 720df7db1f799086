package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

/**
 * Shows (or with show false hides) a snackbar; the page learns when its action was pressed or
 * the snackbar went away.
 */
public class ShowSnackbarCall extends BaseChaynsCall {
    private String text;
    private int showAction;
    private String action;
    private int options;
    /**
     * Identifies the snackbar. It comes back in Response, so the page can tell which snackbar
     * answered.
     */
    private String id;
    private int type;
    private int buttonResId;
    /**
     * Starts as true, so only an explicit false hides the snackbar.
     */
    private boolean show = true;
    private int toIndex;
    private String callback;

    @Override
    public void call(final BaseCallsInterface _requestHandler) {
        // callback is not required here, unlike in most calls. The response is only useful when
        // the page names a function.
        _requestHandler.getCallInterface().showSnackbar(text, showAction, action, options, id, type, buttonResId, show, toIndex,
                response -> injectJavascript(_requestHandler, callback, response));
    }

    /**
     * The snackbar's id and whether its action was pressed.
     */
    public static class Response {
        private final String id;
        private final boolean actionPressed;

        public Response(String id, boolean actionPressed) {
            this.id = id;
            this.actionPressed = actionPressed;
        }
    }
}

package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;

/**
 * Closes the current internal view; data, if given, goes back to the page that opened it.
 */
public class CloseInternalURLCall extends BaseChaynsCall {
    private CloseInternalURLCallData data;

    @Override
    public void call(BaseCallsInterface _requestHandler) {
        // An empty {} still takes this branch, passing data whose result is null.
        if (data != null) {
            _requestHandler.getCallInterface().closeCurrentView(data);
        } else {
            _requestHandler.getCallInterface().closeCurrentView();
        }
    }

    /**
     * The result the closed view hands back, as the page sent it.
     */
    public static class CloseInternalURLCallData {
        /**
         * Gson reads any JSON into maps, lists, strings, booleans or doubles, so 3 arrives as 3.0.
         */
        private Object result;
    }
}

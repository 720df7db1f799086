package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;
import com.google.gson.JsonElement;

/**
 * Lets the user pay with Google Pay for the request (Google Pay's PaymentDataRequest); the page
 * gets whether it was paid.
 */
public class GooglePayCall extends BaseChaynsCall {
    @JSONRequired
    private String callback;
    /**
     * Kept as a JsonElement so that any JSON shape the page sends is accepted here unchanged.
     */
    @JSONRequired
    private JsonElement request;

    @Override
    public void call(final BaseCallsInterface _requestHandler) {
        // The request is handed on as its JSON text. paid is wrapped in a Response, so the page
        // gets an object rather than a bare boolean.
        _requestHandler.getCallInterface().googlePay(request.toString(), paid -> injectJavascript(_requestHandler, callback, new Response(paid)));
    }

    /**
     * Whether the payment was made.
     */
    public static class Response {
        private final boolean paid;

        public Response(boolean paid) {
            this.paid = paid;
        }
    }
}

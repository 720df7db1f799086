package com.Renrivo.android.chayns.calls.action.base;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

/**
 * A call that a page makes into the app. Gson creates it from the {@code value} object of the
 * page's JSON (field names as in the JSON; see {@link com.Renrivo.android.chayns.calls.ChaynsCalls}),
 * the dispatcher checks its {@code @JSONRequired} fields and then runs {@link #call}, which hands
 * the call to its factory through {@code BaseCallsInterface.getCallInterface()}.
 * <p>
 * JavaScript-injection contract: a call answers the page with
 * {@link #injectJavascript(BaseCallsInterface, String, Object)}: for the callback name {@code cb}
 * given by the page and the result {@code r}, the page gets
 * <pre>  javascript:cb({"param":&lt;the call's "param", as sent&gt;,"retVal":&lt;r as JSON (gson)&gt;});</pre>
 * loaded through {@link BaseCallsInterface#injectJavascript(String)}, which the calls interface of
 * the web view ({@code ChaynsLocationCallsInterface}, {@code PaymentCallsInterface}) turns into
 * {@code IChaynsWebView.loadUrl("javascript:…")} on the main thread. Null members are left out
 * (gson), so a call without a result gives {@code cb({})}. Without a callback name nothing is
 * injected. A call that fails before it runs is answered through {@code chaynsCallError(…)}
 * (see {@link com.Renrivo.android.chayns.calls.ChaynsCalls}).
 */
public abstract class BaseChaynsCall {
    /**
     * One shared instance serves every call, since a Gson instance is thread-safe.
     */
    private static final Gson GSON = new Gson();

    /**
     * Any value the page sends with its call; it comes back unchanged with every answer.
     */
    private JsonElement param;

    public abstract void call(BaseCallsInterface _requestHandler);

    /**
     * Calls the page's function {@code callback} with the JSON of {@code retVal} (see the class
     * comment). Does nothing when callback is null or empty.
     */
    protected void injectJavascript(BaseCallsInterface callInterface, String callback, Object retVal) {
        // Calls with an optional callback rely on this to stay silent when the page gave none.
        if (callInterface == null || callback == null || callback.isEmpty()) {
            return;
        }
        // For example, callback "onDone", param 5 and retVal true give
        // onDone({"param":5,"retVal":true}); and the callback name goes into the script unchanged.
        callInterface.injectJavascript(callback + "(" + GSON.toJson(new ChaynsCallReturn(param, retVal)) + ");");
    }

    /**
     * What the page's callback receives: the call's own param and the result.
     */
    public static class ChaynsCallReturn {
        /**
         * These field names are the JSON keys the page reads, so renaming them changes the answer.
         */
        private final Object param;
        private final Object retVal;

        public ChaynsCallReturn(Object param, Object retVal) {
            this.param = param;
            this.retVal = retVal;
        }
    }
}

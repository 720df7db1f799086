package com.Renrivo.android.chayns.calls;

import com.Renrivo.android.slitte.web.IChaynsWebView;

/**
 * Calls interface for the payment pages: the same dispatcher as
 * {@link ChaynsLocationCallsInterface}, registered with the web view as {@value #JS_INTERFACE_NAME}.
 */
public class PaymentCallsInterface extends ChaynsLocationCallsInterface {
    public static final String JS_INTERFACE_NAME = "PaymentCalls";

    public PaymentCallsInterface(ChaynsCalls chaynsCalls, IChaynsWebView webView) {
        // Only the registration name differs, so pages reach the same calls under PaymentCalls as
        // under ChaynsLocationCalls.
        super(chaynsCalls, webView, JS_INTERFACE_NAME);
    }
}

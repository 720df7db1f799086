package com.Renrivo.android.chayns.calls;

import com.Renrivo.android.slitte.web.IChaynsWebView;

/**
 * Calls interface for the payment pages: the same dispatcher as
 * {@link ChaynsLocationCallsInterface}, registered with the web view as {@value #JS_INTERFACE_NAME}.
 */
public class PaymentCallsInterface extends BaseCallsInterface {
    public static final String JS_INTERFACE_NAME = "PaymentCalls";

    private final IChaynsWebView webView;

    public PaymentCallsInterface(ChaynsCalls chaynsCalls, IChaynsWebView webView) {
        super(chaynsCalls);
        this.webView = webView;
        webView.addJavascriptInterface(this, JS_INTERFACE_NAME);
    }

    @Override
    protected void loadUrl(String url) {
        webView.loadUrl(url);
    }
}

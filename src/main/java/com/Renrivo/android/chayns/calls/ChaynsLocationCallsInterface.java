package com.Renrivo.android.chayns.calls;

import com.Renrivo.android.slitte.web.IChaynsWebView;

/**
 * Calls interface of a site's web view: registers itself with the web view as
 * {@value #JS_INTERFACE_NAME}, so that the page's calls reach the dispatcher, and answers through
 * {@code IChaynsWebView.loadUrl("javascript:…")}.
 */
public class ChaynsLocationCallsInterface extends BaseCallsInterface {
    public static final String JS_INTERFACE_NAME = "ChaynsLocationCalls";

    private final IChaynsWebView webView;

    public ChaynsLocationCallsInterface(ChaynsCalls chaynsCalls, IChaynsWebView webView) {
        this(chaynsCalls, webView, JS_INTERFACE_NAME);
    }

    /** Registers the interface with the web view under {@code name}. */
    protected ChaynsLocationCallsInterface(ChaynsCalls chaynsCalls, IChaynsWebView webView, String name) {
        super(chaynsCalls);
        // Set before registering, so an answer sent through loadUrl always finds the web view.
        this.webView = webView;
        // This hands out the object before any subclass constructor has run, so state the calls
        // need must live in this class rather than in a subclass.
        webView.addJavascriptInterface(this, name);
    }

    @Override
    protected void loadUrl(String url) {
        // Answers go back to the same web view the interface was registered with.
        webView.loadUrl(url);
    }
}

package com.Renrivo.android.chayns.calls;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

/**
 * The object a web view exposes to its page: the page hands a call as JSON to
 * {@link #jsonCall(String)}, the {@link ChaynsCalls} dispatcher runs it on the main thread, and the
 * answers come back through {@link #injectJavascript(String)}.
 */
public abstract class BaseCallsInterface {
    private final ChaynsCalls chaynsCalls;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    protected BaseCallsInterface(ChaynsCalls chaynsCalls) {
        this.chaynsCalls = chaynsCalls;
    }

    /**
     * The factories of the dispatcher as one object: each method goes to the factory that
     * implements the method's interface.
     */
    public ChaynsCallInterface getCallInterface() {
        return chaynsCalls.getCallInterface();
    }

    /**
     * Entry point for the page ({@code <name>.jsonCall(JSON.stringify({action: …, value: {…}}))}).
     * The page calls it on the web view's bridge thread; the call runs on the main thread.
     */
    @JavascriptInterface
    public void jsonCall(final String json) {
        mainHandler.post(() -> chaynsCalls.handle(BaseCallsInterface.this, json));
    }

    /**
     * Runs {@code script} in the page, on the main thread (from any thread).
     */
    public void injectJavascript(String script) {
        final String url = "javascript:" + script.replace("%", "%25");
        if (Looper.myLooper() == Looper.getMainLooper()) {
            loadUrl(url);
        } else {
            mainHandler.post(() -> loadUrl(url));
        }
    }

    /**
     * Loads a {@code javascript:} URL in the web view; called on the main thread.
     */
    protected abstract void loadUrl(String url);
}

package com.Renrivo.android.slitte.web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.Renrivo.android.chayns.calls.data.Callback;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.events.OnChoosePictureEvent;
import com.Renrivo.android.slitte.events.OnFileUploadResultEvent;
import com.Renrivo.android.slitte.events.OnLoggedInEvent;
import com.Renrivo.android.slitte.events.OnLoggedOutEvent;
import com.Renrivo.android.slitte.events.OnNFCCardRecognitionEvent;
import com.Renrivo.android.slitte.events.OnProCardEvent;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The web view of a tapp (and of web dialogs): a {@link ChaynsLocationWebView} with its own
 * client that tracks loading, shows an error page and gives up on a page that loads too long,
 * plus the tapp's reload rules (URL params, forced reloads, tapp actions). Otto finds only the
 * {@code @Subscribe} methods that the registered object's own class declares, so the event
 * handlers of the superclass are declared here again.
 */
public class ChaynsWebView extends ChaynsLocationWebView {
    /** A page still loading after this long counts as failed. */
    static final long LONG_LOAD_TIMEOUT_MS = 30_000;

    /** Told when the web view scrolls. */
    public interface OnScrollWebViewCallback {
        void onScroll(int scrollX, int scrollY);
    }

    private final Handler m_handler = new Handler(Looper.getMainLooper());
    private final Runnable m_longLoadTimeout = this::onLongLoadTimeout;

    private Callback<Boolean> m_webviewLoadedCallback;
    private OnScrollWebViewCallback m_onScrollListener;
    private boolean m_isLoading;
    private boolean m_loadErrorOccurred;
    private boolean m_errorPageEnabled = true;
    private boolean m_longLoadTimeoutEnabled = true;
    private boolean m_forceReloadOnNextLoad;
    private String m_additionalParams = "";

    public ChaynsWebView(Activity activity) {
        super(activity);
        setWebViewClient(new ChaynsWebViewClient());
    }

    /** Told once per page load: true when it loaded, false when it failed. */
    public void setWebviewLoadedCallback(Callback<Boolean> callback) {
        m_webviewLoadedCallback = callback;
    }

    public boolean isWebViewLoading() {
        return m_isLoading;
    }

    public boolean didWebViewLoadErrorOccur() {
        return m_loadErrorOccurred;
    }

    public void disableChaynsWebViewClientErrorPage() {
        m_errorPageEnabled = false;
    }

    public void disableChaynsWebViewClientLongLoadTimeout() {
        m_longLoadTimeoutEnabled = false;
        m_handler.removeCallbacks(m_longLoadTimeout);
    }

    /** In kiosk mode long presses (text selection, link menus) are swallowed. */
    public void setIamKioskMode(boolean kioskMode) {
        setLongClickable(!kioskMode);
        setOnLongClickListener(kioskMode ? v -> true : null);
    }

    public void setOnScrollListener(OnScrollWebViewCallback listener) {
        m_onScrollListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (m_onScrollListener != null) {
            m_onScrollListener.onScroll(l, t);
        }
    }

    /** Returns the URI without the query parameters named. */
    public Uri removeQueryParameter(Uri uri, String[] names) {
        List<String> removed = Arrays.asList(names);
        Uri.Builder builder = uri.buildUpon().clearQuery();
        for (String name : uri.getQueryParameterNames()) {
            if (removed.contains(name)) {
                continue;
            }
            for (String value : uri.getQueryParameters(name)) {
                builder.appendQueryParameter(name, value);
            }
        }
        return builder.build();
    }

    /** Moves the page below the action bar that is laid over it. */
    public void injectHeader() {
        TypedArray attrs = getContext().obtainStyledAttributes(new int[]{android.R.attr.actionBarSize});
        int actionBarHeight = attrs.getDimensionPixelSize(0, 0);
        attrs.recycle();
        float density = getResources().getDisplayMetrics().density;
        int cssPx = Math.round(actionBarHeight / density);
        evaluateJavascript("javascript:(function(){document.body.style.paddingTop='" + cssPx + "px';})();", null);
    }

    /** Loads the page again after a Facebook sign-in, so that it sees the new session. */
    public void facebookReload() {
        reload();
    }

    public void clearQRScannerCallback() {
        getChaynsCalls().removeCallback(ChaynsWebViewCallback.QR_CODE_ADVANCED);
    }

    /** URL params (e.g. "a=1&b=2") that the next forced load appends to the tapp's URL. */
    public void setAdditionalParams(String params) {
        m_additionalParams = params != null ? params : "";
    }

    public void setForceReloadOnNextLoad(boolean forceReload) {
        m_forceReloadOnNextLoad = forceReload;
    }

    /**
     * Hands the tapp action (the tapp's URL with new params) to the page's tapp-action callback.
     *
     * @return false when the page registered no such callback
     */
    public boolean executeTappActionCallBack(Uri uri) {
        Callback<Map<String, Object>> callback = ((ChaynsCallsImpl) getChaynsCalls()).getTappActionCallback();
        if (callback == null) {
            return false;
        }
        Map<String, Object> params = new HashMap<>();
        for (String name : uri.getQueryParameterNames()) {
            params.put(name, uri.getQueryParameter(name));
        }
        callback.callback(params);
        return true;
    }

    /** Loads the tapp's URL with the additional params when a reload was forced, else reloads the page. */
    public void checkReload() {
        Tab tab = getChaynsCalls().getTab();
        if ((m_forceReloadOnNextLoad || m_loadErrorOccurred) && tab != null && !TextUtils.isEmpty(tab.getUrl())) {
            m_forceReloadOnNextLoad = false;
            String url = tab.getUrl();
            if (!TextUtils.isEmpty(m_additionalParams)) {
                String params = m_additionalParams.startsWith("?") || m_additionalParams.startsWith("&") ? m_additionalParams.substring(1) : m_additionalParams;
                url += (url.contains("?") ? "&" : "?") + params;
            }
            loadUrl(url);
        } else {
            super.reload();
        }
    }

    /** A reload goes through checkReload, so that a forced one loads the tapp's URL with the params stored for it. */
    @Override
    public void reload() {
        checkReload();
    }

    @Subscribe
    @Override
    public void onNFCCardRecognitionEvent(OnNFCCardRecognitionEvent event) {
        super.onNFCCardRecognitionEvent(event);
    }

    @Subscribe
    @Override
    public void onProCard(OnProCardEvent event) {
        super.onProCard(event);
    }

    @Subscribe
    @Override
    public void onLoggedOutEvent(OnLoggedOutEvent event) {
        super.onLoggedOutEvent(event);
    }

    @Subscribe
    @Override
    public void onLoggedInEvent(OnLoggedInEvent event) {
        super.onLoggedInEvent(event);
    }

    @Subscribe
    @Override
    public void onChoosePictureEvent(OnChoosePictureEvent event) {
        super.onChoosePictureEvent(event);
    }

    @Subscribe
    @Override
    public void onFileUploadResultEvent(OnFileUploadResultEvent event) {
        super.onFileUploadResultEvent(event);
    }

    /** Reloads the page after the admin mode changed, so it shows the matching view. */
    public void checkAdminReload() {
        if (getUrl() != null) {
            reload();
        }
    }

    /** The page's function that takes BLE scan results; null when none is registered (nothing reads it yet). */
    public void setBluetoothCallbackFunction(String function) {
    }

    /** Passes the phrases of a speech input (null when cancelled) to the page once. */
    public void fireSpeechToTextCallback(ArrayList<String> result) {
        IValueCallback<ArrayList<String>> callback = getChaynsCalls().getSpeechToTextCallback();
        if (callback != null) {
            getChaynsCalls().setSpeechToTextCallback(null);
            callback.callback(result);
        }
    }

    private void onLongLoadTimeout() {
        if (m_isLoading) {
            stopLoading();
            onLoadFailed(getUrl());
        }
    }

    private void onLoadFailed(String failingUrl) {
        m_isLoading = false;
        m_loadErrorOccurred = true;
        m_handler.removeCallbacks(m_longLoadTimeout);
        if (m_errorPageEnabled) {
            String html = "<html><body style=\"font-family:sans-serif;text-align:center;padding-top:40%\">"
                    + TextUtils.htmlEncode(getContext().getString(R.string.web_load_error)) + "</body></html>";
            loadDataWithBaseURL(null, html, "text/html", "utf-8", failingUrl);
        }
        if (m_webviewLoadedCallback != null) {
            m_webviewLoadedCallback.callback(false);
        }
    }

    @Override
    public void destroy() {
        m_handler.removeCallbacks(m_longLoadTimeout);
        super.destroy();
    }

    private class ChaynsWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            if (url != null && (url.startsWith("data:") || "about:blank".equals(url))) {
                return;
            }
            m_isLoading = true;
            m_loadErrorOccurred = false;
            m_handler.removeCallbacks(m_longLoadTimeout);
            if (m_longLoadTimeoutEnabled) {
                m_handler.postDelayed(m_longLoadTimeout, LONG_LOAD_TIMEOUT_MS);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (!m_isLoading) {
                return;
            }
            m_isLoading = false;
            m_handler.removeCallbacks(m_longLoadTimeout);
            injectChaynsCodeAPI();
            if (m_webviewLoadedCallback != null) {
                m_webviewLoadedCallback.callback(true);
            }
        }

        @SuppressLint("NewApi")
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            if (request.isForMainFrame()) {
                onLoadFailed(request.getUrl().toString());
            }
        }
    }
}

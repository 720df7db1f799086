package com.Renrivo.android.slitte.web;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.Renrivo.android.slitte.SlitteActivity;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;

/**
 * A tapp's {@link ChaynsWebView} inside a pull-to-refresh layout. A pull goes to the page when it
 * registered for refresh requests, else the page is reloaded. While the page loads the progress
 * bar shows the progress; a file input opens the main screen's chooser.
 */
public class ChaynsSwipeToRefreshWebView extends SwipeRefreshLayout {
    private final ChaynsWebView m_webView;
    private final ProgressBar m_progressBar;

    /**
     * @param placeholder the tapp's container that this view is laid out in
     * @param progressBar shows the load progress; null shows none
     * @param fab         the floating action button the page may show (may be null)
     * @param callBridge  the fragment that holds this view
     * @param tab         the tapp, kept as the web view's tag
     */
    public ChaynsSwipeToRefreshWebView(Activity activity, RelativeLayout placeholder, ProgressBar progressBar, View fab,
                                       IChaynsWebView.CallBridge callBridge, Tab tab) {
        super(activity);
        this.m_progressBar = progressBar;

        m_webView = new ChaynsWebView(activity);
        // The tag is what getTab of the web view's calls returns. The web view is built without a
        // button, so the FAB and the fragment are attached right after.
        m_webView.setTag(tab);
        ((ChaynsCallsImpl) m_webView.getChaynsCalls()).attachFab(fab, callBridge);
        m_webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                onLoadProgress(newProgress);
            }

            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback, FileChooserParams params) {
                // Returning true claims the request. The chooser must then answer filePathCallback
                // once (null on cancel), or the page gets no further file chooser.
                SlitteActivity.getInstance().handleWebViewOnShowFileChooser(filePathCallback, params);
                return true;
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage message) {
                // Only console errors reach the page's error listeners; other levels are just
                // passed on.
                if (message.messageLevel() == ConsoleMessage.MessageLevel.ERROR) {
                    ((ChaynsCallsImpl) m_webView.getChaynsCalls()).onJavascriptError(message.message(), message.sourceId(), message.lineNumber());
                }
                // Calling super keeps the default handling of every message.
                return super.onConsoleMessage(message);
            }
        });
        addView(m_webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        setOnRefreshListener(this::onPullToRefresh);
    }

    public ChaynsWebView getRefreshView() {
        return m_webView;
    }

    /** Pull-to-refresh stays on with true and goes off with false. */
    public void disablePullToRefresh(boolean enabled) {
        setEnabled(enabled);
    }

    public boolean getRefreshableViewEnabled() {
        return isEnabled();
    }

    public void restoreState(Bundle state) {
        m_webView.restoreState(state);
    }

    @SuppressWarnings("unchecked")
    private void onPullToRefresh() {
        IChaynsWebView calls = m_webView.getChaynsCalls();
        IValueCallback callback = calls.getCallback(ChaynsWebViewCallback.REFRESH_REQUESTED);
        if (callback != null) {
            // The page handles the refresh itself, so the spinner is stopped at once. After a
            // reload it stops when the progress reaches 100.
            callback.callback(null);
            setRefreshing(false);
        } else {
            m_webView.reload();
        }
    }

    private void onLoadProgress(int progress) {
        // WebView reports progress from 0 to 100; 100 counts as loaded.
        boolean done = progress >= 100;
        if (m_progressBar != null) {
            m_progressBar.setProgress(progress);
            m_progressBar.setVisibility(done ? View.GONE : View.VISIBLE);
        }
        if (done) {
            setRefreshing(false);
        }
    }
}

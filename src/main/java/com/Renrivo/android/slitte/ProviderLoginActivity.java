package com.Renrivo.android.slitte;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.Renrivo.android.slitte.utils.events.EventBus;

/**
 * Sign-in page of a login provider: loads the provider's authorization URL (intent extra
 * {@link #getUrlExtra()}) and waits for the redirect to the URL that it names as
 * {@link #getRedirectUrl redirect}. The redirect's "code" parameter is posted as the provider's
 * login event; a redirect without code (an "error"), or leaving with back, posts the event as
 * cancelled. Either way the page closes.
 */
public abstract class ProviderLoginActivity extends AppCompatActivity {

    private boolean m_done;
    private String m_redirectUrl;

    /** The intent extra that carries the provider's authorization URL. */
    protected abstract String getUrlExtra();

    /** The event the login code subscribes to, with the code or as cancelled. */
    protected abstract Object createLoggedInEvent(String accessCode, boolean canceled);

    /** Where the provider sends the browser back with the code: the URL's redirect_uri. */
    protected String getRedirectUrl(Uri authorizationUrl) {
        return authorizationUrl.getQueryParameter("redirect_uri");
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_provider_login);

        String url = getIntent().getStringExtra(getUrlExtra());
        if (TextUtils.isEmpty(url)) {
            done(null, true);
            return;
        }
        m_redirectUrl = getRedirectUrl(Uri.parse(url));
        WebView webView = findViewById(R.id.wvProviderLogin);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return handleRedirect(request.getUrl());
            }

            @Override
            public void onPageStarted(WebView view, String url, android.graphics.Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                handleRedirect(Uri.parse(url));
            }
        });
        webView.loadUrl(url);
    }

    /** True (and the page closes) if {@code uri} is the redirect after the sign-in. */
    boolean handleRedirect(Uri uri) {
        if (uri == null || TextUtils.isEmpty(m_redirectUrl) || !uri.toString().startsWith(m_redirectUrl)) {
            return false;
        }
        String code = uri.getQueryParameter("code");
        done(code, TextUtils.isEmpty(code));
        return true;
    }

    private void done(String code, boolean canceled) {
        if (m_done) {
            return;
        }
        m_done = true;
        EventBus.getInstance().post(createLoggedInEvent(code, canceled));
        finish();
    }

    @Override
    public void onBackPressed() {
        done(null, true);
    }
}

package com.Renrivo.android.slitte;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.hardware.SensorEventListener;
import android.net.MailTo;
import android.net.Uri;
import android.net.http.SslError;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import com.Renrivo.android.interfaces.IClientVersionChecker;
import com.Renrivo.android.slitte.events.OnSelectTapEvent;
import com.Renrivo.android.slitte.fragments.base.OnTappScrollInterface;
import com.Renrivo.android.slitte.navigation.BaseNavigationManager;
import com.Renrivo.android.slitte.nlevellist.NLevelAdapter;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.web.IChaynsWebView;
import com.renrivo.utilities.logger.Log;
import com.renrivo.utilities.logger.LogData;
import java.net.URL;
import java.util.Objects;

public class SlitteActivity extends BaseFragmentActivity implements IClientVersionChecker, BaseNavigationManager.OnPageChanged, OnTappScrollInterface, BaseFragmentActivity.IActivityResult, NLevelAdapter.IActivityInfo, IChaynsWebView.AdContainerListener, SensorEventListener {
    static final String TAG = SlitteActivity.class.getName();
    private String externalUrl;
    private String siteId;
    public BaseNavigationManager m_navigationManager = null;
    private ImageView centerIcon;
    private ProgressBar pbChaynsWebview;
    public boolean showLocationOutAnimation;


    public class MyWebViewClient extends WebViewClient {

        boolean isRedirected;

        public ValueCallback<String> updateHistoryCallback = null;
        boolean didLocationWebViewError = false;
        private String lastVisitedUrl = null;

        @Override
        public boolean shouldOverrideUrlLoading(WebView webview, String url) {
            isRedirected = true;
            boolean overrideUrl = true;

            if (url.startsWith("tel:")) {
                Intent tel = new Intent("android.intent.action.DIAL", Uri.parse(url));
                webview.getContext().startActivity(tel);
                return overrideUrl;
            }

            if (url.startsWith("mailto:")) {
                MailTo mt = MailTo.parse(url);

                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_EMAIL, mt.getTo() == null ? new String[0] : mt.getTo().split(","));
                i.putExtra(Intent.EXTRA_CC, mt.getCc() == null ? new String[0] : mt.getCc().split(","));
                i.putExtra(Intent.EXTRA_SUBJECT, mt.getSubject() == null ? "" : mt.getSubject());
                i.putExtra(Intent.EXTRA_TEXT, mt.getBody() == null ? "" : mt.getBody());
                webview.getContext().startActivity(i);
                return overrideUrl;
            }


            try {

                if (url.startsWith("intent://")) {

                    Context context = webview.getContext();
                    Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    if (intent != null) {
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        intent.setSelector(null);
                        ResolveInfo info = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);

                        if (!Objects.requireNonNull(intent.getScheme()).equals("https") && !intent.getScheme().equals("http")) {
                            if (info != null) {
                                context.startActivity(intent);
                            } else {
                                // No activity matched, so the browser_fallback_url extra is opened
                                // instead; if it is absent, the parsed Uri or the start call
                                // throws and the catch returns false.
                                String fallbackUrl = intent.getStringExtra("browser_fallback_url");

                                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(fallbackUrl)));
                            }

                        } else {
                            // For http and https intents the fallback URL is loaded in this
                            // WebView rather than handed to another app.
                            String fallbackUrl = intent.getStringExtra("browser_fallback_url");
                            webview.loadUrl(fallbackUrl);
                        }
                    } else {
                        return false;
                    }


                    overrideUrl = true;

                    return overrideUrl;
                }

            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, e, "shouldOverrideUrlLoading");

                return false;
            }

            // Any URL outside the app's own scheme is checked for a host change; a different host
            // than the last visited one opens in a custom tab instead of this WebView.
            if (!url.startsWith("chayns-60021-08989")) {
                try {
                    String host = new URL(url).getHost();
                    // Before any history update lastVisitedUrl is null, so this throws, the error
                    // is logged and the host check is skipped for that load.
                    String lastVisitedHost = new URL(lastVisitedUrl).getHost();

                    if (lastVisitedHost != null && host != null && !lastVisitedHost.equalsIgnoreCase(host)) {
                        SlitteApp.openCustomTabIntent(webview.getContext(), false, url);
                        overrideUrl = true;
                        return overrideUrl;
                    }
                } catch (Exception e) {
                    Log.e(TAG, e, "None parsable URL", new LogData().add("URL", url));
                }

                // Returning false lets WebView load plain web URLs on the same host; other schemes
                // are swallowed by returning true.
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    overrideUrl = false;
                }
                return overrideUrl;
            }
            Uri uri = Uri.parse(url);

            // App-scheme URLs carry their command in the authority; only selectTapp is acted on,
            // and every app-scheme URL is consumed.
            String authority = uri.getAuthority();
            if (authority == null) {
                return overrideUrl;
            } else if (authority.equalsIgnoreCase("selectTapp")) {
                String header = null;
                if (uri.getQueryParameter("query") != null) {
                    header = uri.getQueryParameter("query");
                }
                // Query keys are tried in a fixed order, InternalName, ShowName, TappID, Position,
                // and only the first present one selects a tapp.
                if (uri.getQueryParameter("InternalName") != null) {
                    String internalName = uri.getQueryParameter("InternalName");
                    onSelectTabEvent(new OnSelectTapEvent(internalName, header, OnSelectTapEvent.TapEventType.NAME));
                } else if (uri.getQueryParameter("ShowName") != null) {
                    String showName = uri.getQueryParameter("ShowName");
                    onSelectTabEvent(new OnSelectTapEvent(showName, header, OnSelectTapEvent.TapEventType.TEXT));
                } else if (uri.getQueryParameter("TappID") != null) {

                    String tappIDstr = uri.getQueryParameter("TappID");
                    // A non-numeric or non-positive TappID leaves -1 or a value up to 0 and
                    // selects nothing.
                    int tappID = -1;
                    try {
                        tappID = Integer.parseInt(tappIDstr);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (tappID > 0) {
                        onSelectTabEvent(new OnSelectTapEvent(tappID, header, OnSelectTapEvent.TapEventType.TAPPID, false));
                    }
                } else if (uri.getQueryParameter("Position") != null) {

                    String tappIDstr = uri.getQueryParameter("Position");
                    onSelectTabEvent(new OnSelectTapEvent(tappIDstr, header, OnSelectTapEvent.TapEventType.POSITION));

                }
            }

            return overrideUrl;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Reset on each page start; a navigation caught in shouldOverrideUrlLoading sets
            // isRedirected again so onPageFinished skips its one-time work for redirected loads.
            isRedirected = false;
            didLocationWebViewError = false;
            showLocationOutAnimation = true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            CookieManager.getInstance().getCookie("https://chayns.net");
            if (!isRedirected) {
                if (pbChaynsWebview != null) {
                    pbChaynsWebview.setVisibility(View.GONE);
                }
                // Set so a second onPageFinished for the same load does not count it twice.
                isRedirected = true;

                // Counts finished loads per siteId, starting from 0; with siteId null the count is
                // computed but never stored.
                final int loadedCount = Preferences.getPreference(SlitteApp.getAppContext(), siteId, 0) + 1;
                if (siteId != null) {
                    Preferences.setPreference(SlitteApp.getAppContext(), siteId, loadedCount);
                }

                // The blank page clears history so back navigation cannot return to earlier
                // content; the center icon is kept on that page.
                if (!TextUtils.isEmpty(url) && url.equals("about:blank")) {
                    view.clearHistory();
                } else {
                    if (centerIcon != null)
                        centerIcon.setVisibility(View.GONE);
                }


            }

            // The refresh spinner is always stopped, but the error page is hidden only if no error
            // was reported since the page started.
            runOnUiThread(() -> {
                if (m_navigationManager.getChaynsLocationFragment() != null) {
                    if (m_navigationManager.getChaynsLocationFragment().getSwipeRefreshLayout() != null)
                        m_navigationManager.getChaynsLocationFragment().getSwipeRefreshLayout().setRefreshing(false);

                }
                if (!didLocationWebViewError) {
                    if (m_navigationManager.getChaynsLocationFragment() != null) {
                        m_navigationManager.getChaynsLocationFragment().hideErrorPage();
                    }
                }
            });


        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            // A repeated URL is dropped before super and the callback, so the callback fires once
            // per distinct URL; it also feeds the host check in shouldOverrideUrlLoading.
            if (lastVisitedUrl != null && lastVisitedUrl.equals(url)) return;

            lastVisitedUrl = url;
            super.doUpdateVisitedHistory(view, url, isReload);

            // Reloads update lastVisitedUrl but do not notify the callback.
            if (!isReload && updateHistoryCallback != null) {
                updateHistoryCallback.onReceiveValue(url);
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler sslErrorHandler, SslError sslError) {
            // certificate errors are never ignored
            sslErrorHandler.cancel();
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // The error page is shown when an external URL is set and the failing request is the
            // page's own URL, or for a GET whose last path segment ends in an extension starting
            // with .html.
            if ((externalUrl != null && view.getUrl().equals(request.getUrl().toString())) || (request.getMethod().equals("GET") && request.getUrl().getLastPathSegment() != null &&
                    (request.getUrl().getLastPathSegment() != null && request.getUrl().getLastPathSegment().contains(".")) && (!request.getUrl().getLastPathSegment().contains(".")
                    || request.getUrl().getLastPathSegment().substring(request.getUrl().getLastPathSegment().indexOf(".")).equals(".html")))) {

                final LogData logData = new LogData();
                logData.add("request_uri", request.getUrl().toString());
                logData.add("error", error.getDescription().toString());
                Log.d(TAG, "onReceivedError", logData);

                // Stops onPageFinished from hiding the error page for this load.
                didLocationWebViewError = true;
                if (m_navigationManager.getChaynsLocationFragment() != null) {
                    m_navigationManager.getChaynsLocationFragment().showErrorPage();
                }

            }
        }
    }

    /**
     * Each constant carries a fixed int returned by getValue.
     */
    public enum ACTIVITIES {
        Preferences(0),
        Push(1);
        private int value;

        ACTIVITIES(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }


    }


}

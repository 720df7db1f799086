/*
 * Shows a web page as an overlay dialog on top of the current activity. Dialog content goes into
 * the page by script, and the page's answer comes back to the caller. createWebDialog stores the
 * caller's callback and content, then builds the web view or shows the existing one. The page
 * itself loads from a URL that carries theme, color, language, font, site and version parameters.
 * The page replies through the postMessage JavaScript bridge, whose parsed JSON goes through
 * dismissWebViewDialog to the stored callback. Event bus subscriptions move the dialog above the
 * keyboard and close it on back press. getInstance lazily creates a shared instance, and most view
 * changes are posted to the activity's UI thread.
 */
package com.Renrivo.android.slitte.web;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.MailTo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.Renrivo.android.chayns.calls.data.Callback;
import com.Renrivo.android.colors.ColorManager;
import com.Renrivo.android.helpers.StaticMethods;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteActivity;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.events.OnBackPressedEvent;
import com.Renrivo.android.slitte.events.OnShowKeyboardEvent;
import com.Renrivo.android.slitte.events.OnShowWebDialogEvent;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.manager.SettingsManager;
import com.Renrivo.android.slitte.manager.TabManager;
import com.Renrivo.android.slitte.navigation.BaseNavigationManager;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.squareup.otto.Subscribe;
import com.renrivo.utilities.logger.Log;
import com.renrivo.utilities.logger.LogData;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class WebDialog {

    /**
     * Name under which this object is registered with addJavascriptInterface, so page scripts
     * reach postMessage as a method of the global object with this name.
     */
    private static final String JS_INTERFACE = "chaynsMessage";
    private final String TAG = WebDialog.class.getName();
    private static WebDialog Instance;
    private Callback<JsonObject> webDialogCallback;
    private ViewGroup rootView;
    private RelativeLayout rlContainer;
    private View vWebDialog;
    private ChaynsWebView mWebViewDialog;
    private Activity mActivity;
    private Object webDialogContent;
    private boolean mShowTappBar;
    private String webDialogServerUrl;
    private boolean showOnFinishLoading;
    private boolean webDialogIsShown;
    private String mDialogServerUrl;
    private Callback<String> mPostMessageCallback;
    private int currentTappId;
    /**
     * The counter grows each time a dismissal falls inside the 200 ms window after
     * createWebDialog; at 2 or more the next createWebDialog discards and rebuilds the web view.
     */
    private boolean closedTooSoon;
    private int closedTooSoonCounter;
    /**
     * Created with no Looper argument, so it posts to the Looper of the thread that constructs
     * this object.
     */
    private Handler checkClosedHandler;

    public WebDialog() {
        checkClosedHandler = new Handler();
        EventBus.getInstance().register(this);
    }

    public ChaynsWebView getWebViewDialog() {
        return mWebViewDialog;
    }

    public static WebDialog getInstance() {
        if (Instance == null) {
            Instance = new WebDialog();
        }
        return Instance;
    }

    /**
     * Set outside the UI runnable in createWebDialog and read inside it; if the activity lookup
     * throws, it keeps the value from the previous call.
     */
    private boolean newActivity = false;

    /**
     * Needs the activity's UI thread to run the queued runnable. Example: on the first call
     * mActivity is null, so oldInfo stays null, newActivity becomes true and the runnable rebuilds
     * the web view. A later call from an activity of the same class reuses the existing view and
     * sends it the new content.
     */
    public synchronized void createWebDialog(final Activity activity, final Callback<JsonObject> callback, final boolean showTappBar, final boolean showCloseButton, final boolean lockOrientation, final String dialogServerUrlOverride, final Object content, final Callback<String> postMessageCallback) {
        Log.v(TAG, "createWebDialog " + new Gson().toJson(content));
        // Opens the 200 ms window checked by dismissWebViewDialog; the posted reset clears it,
        // unless a dismissal cancels that reset first.
        closedTooSoon = true;

        checkClosedHandler.postDelayed(() -> {
            closedTooSoon = false;
            closedTooSoonCounter = 0;
        }, 200);

        PackageManager packageManager = activity.getPackageManager();
        try {
            ActivityInfo currentInfo = packageManager.getActivityInfo(activity.getComponentName(), 0);
            ActivityInfo oldInfo = null;
            if (mActivity != null) {
                oldInfo = packageManager.getActivityInfo(mActivity.getComponentName(), 0);
            }

            newActivity = (oldInfo == null || !currentInfo.name.equals(oldInfo.name));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        currentTappId = TabManager.getINSTANCE().getCurrentTappId();
        mActivity = activity;
        // The previous dialog's callback, if still pending, gets the default result here, before
        // the runnable below replaces it with the new callback.
        returnDefaultValue();
        mActivity.runOnUiThread(() -> {
            webDialogCallback = callback;
            webDialogContent = content;
            mShowTappBar = showTappBar;
            mPostMessageCallback = postMessageCallback;

            webDialogIsShown = false;
            // mActivity was set above, so this returns true on every call from here. If the URL
            // changed, the helper starts a reload and clears showOnFinishLoading. The next line
            // sets it back, so the reloaded page shows the dialog once it finishes.
            boolean isNewUrl = setWebViewDialogServerUrl(dialogServerUrlOverride);
            if (isNewUrl) {
                showOnFinishLoading = true;
            }

            // When the view is rebuilt, the runnable is already on the UI thread, so
            // resetWebDialogs' runOnUiThread body runs at once. The old view is removed before
            // setupWebView creates the new one.
            if (rlContainer == null || newActivity || closedTooSoonCounter >= 2) {
                closedTooSoonCounter = 0;

                resetWebDialogs();
                setupWebView();
            } else if (isNewUrl) {
                showWebDialog();
            }

            if (lockOrientation) {
                mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
            }

            // Applied after any rebuild, so it also covers a newly looked-up root view.
            if (rootView != null) {
                rootView.setFitsSystemWindows(false);
            }
        });
    }

    /**
     * Hides the web view, then rebuilds the URL from the live resource with no override. A reload
     * starts only if the result differs, for example after the theme mode or device language
     * changed the query string.
     */
    public void setWebViewDialogServerUrl() {
        setVisibility(View.GONE);
        setWebViewDialogServerUrl(null);
    }

    /**
     * Sets the dialog server URL and reloads the existing web view if the URL changed.
     */
    private boolean setWebViewDialogServerUrl(String dialogServerUrlOverride) {
        if (mActivity == null) {
            return false;
        }
        // When no URL was stored yet, it is only saved here; the first actual load happens in
        // setupWebView. An equal URL loads nothing, yet the method still returns true.
        String newWebDialogServerUrl = getUrl(dialogServerUrlOverride);
        if (TextUtils.isEmpty(webDialogServerUrl)) {
            showOnFinishLoading = true;
            webDialogServerUrl = newWebDialogServerUrl;
        } else if (!newWebDialogServerUrl.equals(webDialogServerUrl)) {
            if (mWebViewDialog != null) {
                showOnFinishLoading = false;
                webDialogServerUrl = newWebDialogServerUrl;
                mWebViewDialog.loadUrl(webDialogServerUrl, getWebViewHeaders());
            }
        }
        return true;
    }

    /**
     * This runs only while a callback is pending. The callback runs once, after navigation
     * reattaches the fragment; the field is cleared at once so it cannot fire twice.
     */
    public void returnDefaultValue() {
        if (webDialogCallback != null) {
            JsonObject resultJson = null;

            try {
                // The default result is a single buttonType of -1.0. It is converted from org.json
                // to a Gson JsonObject; on failure the callback receives null.
                JSONObject json = new JSONObject("{\"buttonType\":-1.0}");

                resultJson = new JsonParser().parse(json.toString()).getAsJsonObject();
            } catch (Exception e) {
                e.printStackTrace();
            }

            final JsonObject finalJsonResult = resultJson;
            final Callback<JsonObject> pendingCallback = webDialogCallback;
            webDialogCallback = null;
            // Delivery waits until the navigation manager reattaches the fragment, so the callback
            // does not run synchronously inside this call.
            BaseNavigationManager.getINSTANCE().reattachFragmentCallback(new Callback<Void>() {
                @Override
                public void callback(Void object) {
                    pendingCallback.callback(finalJsonResult);
                }
            });

        }
    }


    /**
     * Builds the web view inside rlContainer but does not attach the container to the root view;
     * showWebDialog does that once content is shown. Any exception is only printed, which can
     * leave some of these fields set and others not.
     */
    private void setupWebView() {
        Log.v(TAG, "setupWebView");

        try {
            rootView = (ViewGroup) mActivity.findViewById(android.R.id.content);
            vWebDialog = mActivity.getLayoutInflater().inflate(R.layout.web_dialog_layout, null);
            rlContainer = (RelativeLayout) vWebDialog.findViewById(R.id.rlContainer);

            mWebViewDialog = new ChaynsWebView(mActivity);
            mWebViewDialog.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            rlContainer.addView(mWebViewDialog);

            mWebViewDialog.setWebViewClient(new DialogWebViewClient());

            mWebViewDialog.setBackgroundColor(Color.TRANSPARENT);
            // The bridge is registered before the first load, so the page can call postMessage as
            // soon as its scripts run. Only @JavascriptInterface methods are reachable through it.
            mWebViewDialog.addJavascriptInterface(this, JS_INTERFACE);

            mWebViewDialog.getSettings().setJavaScriptEnabled(true);

            // Uses the URL stored by setWebViewDialogServerUrl, with the authorization header when
            // a login token exists.
            mWebViewDialog.loadUrl(webDialogServerUrl, getWebViewHeaders());

            // Erlaubt der WebView auf die (lokalen) Dateien zuzugreifen.

            mWebViewDialog.setWebChromeClient(new WebChromeClient() {

                @Override
                public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {

                    // Returning true tells WebView the chooser is handled, so the activity must
                    // later invoke filePathCallback.
                    SlitteActivity.getInstance().handleWebViewOnShowFileChooser(filePathCallback, fileChooserParams);
                    return true;
                }

                @Override
                public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                    // Forwards page console output to the app log and then keeps the default
                    // handling.
                    Log.v(TAG, "WV Console", new LogData().add("console_message", consoleMessage.message()));
                    return super.onConsoleMessage(consoleMessage);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds the Authorization header only when the login manager has a token; the version header is
     * added on every call.
     */
    private Map<String, String> getWebViewHeaders() {
        Map<String, String> map = new HashMap<>();

        String webToken = LoginManager.getInstance().getWebToken();
        if (webToken != null) {
            map.put("Authorization", "Bearer " + webToken);
        }
        map.put("X-mychanys", "" + StaticMethods.getVersionCode(SlitteApp.getAppContext()));

        return map;
    }

    /**
     * Does nothing until an activity has been set; otherwise the change runs on the UI thread.
     */
    public void setVisibility(final int visibility) {
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mWebViewDialog.setVisibility(visibility);
                }
            });
        }
    }


    private String getUrl(String overrideServerUrl) {
        String url = mActivity.getResources().getString(R.string.webdialog_url_live);

        if (overrideServerUrl != null && !TextUtils.isEmpty(overrideServerUrl)) {
            url = overrideServerUrl;
        }

        if (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }

        SettingsManager settingsManager = SettingsManager.getINSTANCE();
        ColorManager.MODE themeMode = settingsManager.getThemeMode();
        int fontid = settingsManager.getFont();
        String siteId = SlitteApp.getSiteID();
        String versionCode = String.valueOf(StaticMethods.getVersionCode(SlitteApp.getAppContext()));
        String cm = String.valueOf(0);

        if (SlitteApp.isChaynsApp()) {
            if (SlitteActivity.getInstance() != null) {
                cm = String.valueOf(SlitteActivity.getInstance().getLocationColorMode().ordinal());
            }
        } else {
            cm = String.valueOf(themeMode.ordinal());
        }

        return url
                + "?colormode=" + cm
                + "&color=" + String.format("%06X", (0xFFFFFF & SlitteApp.getDefaultColorSchemeColor()))
                + "&colorscheme=" + SlitteApp.getColorSchemeID(SlitteApp.getDefaultColorSchemeColor())
                + "&os=Android"
                + "&displaysize=" + StaticMethods.getDisplaySize(SlitteApp.getAppContext())
                + "&lang=" + Locale.getDefault().getLanguage()
                + "&fontid=" + fontid
                + "&siteId=" + siteId
                + "&AppVersion=" + versionCode;
    }

    /**
     * Needs both a container and content; without either it does nothing. The content passes
     * through Gson and then org.json. If that fails, or the JSON is not an object, the method
     * returns before anything is shown.
     */
    private void showWebDialog() {
        if (rlContainer != null && webDialogContent != null) {
            Log.v(TAG, "showWebDialog");

            JSONObject jsonObject = null;
            try {
                String json = new Gson().toJson(webDialogContent);
                jsonObject = new JSONObject(json);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (jsonObject == null) {
                return;
            }

            // Percent signs are escaped because loadUrl URL-decodes javascript: URLs; an unescaped
            // "%" in the JSON could otherwise be decoded into another character.
            final String script = "javascript:window.dialog.receiveAppCall(" + jsonObject.toString().replace("%", "%25") + ");";

            mWebViewDialog.loadUrl(script);

            Resources resources = mActivity.getResources();
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);

            // Example: in a SlitteActivity on a screen with density 3.0, the margin is (int)(3.0 ×
            // 55.5) = 166 px. The navigation bar height is added when the window draws under
            // system bars.
            int bottomMargin = 0;
            if (mActivity instanceof SlitteActivity) {
                bottomMargin += (int) (Resources.getSystem().getDisplayMetrics().density * 55.5);
            }
            if ((mActivity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS) != 0) {
                int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
                if (resourceId > 0) {
                    bottomMargin += resources.getDimensionPixelSize(resourceId);
                }
            }
            params.bottomMargin = bottomMargin;

            // The container is attached on the first show; later shows only replace its layout
            // parameters.
            if (rlContainer.getParent() == null) {
                rootView.addView(rlContainer, params);
            } else {
                rlContainer.setLayoutParams(params);
            }

            rlContainer.setVisibility(View.VISIBLE);

            setVisibility(View.VISIBLE);

            // Subscribers to OnShowWebDialogEvent receive true here; the dismissal path posts
            // false.
            webDialogIsShown = true;
            EventBus.getInstance().post(new OnShowWebDialogEvent(webDialogIsShown));

            Log.v(TAG, "showWebDialog finished");
        }
    }

    /**
     * Runs a page function with code 113 and then dismisses after 300 ms. The null result means
     * the stored callback is not called; the page's back-button callback runs instead, if
     * registered.
     */
    public void dismissWithAnimation() {
        if (mWebViewDialog == null) {
            return;
        }
        mWebViewDialog.evaluateJavascript("window.dialog.receiveApiCall(null, null, 113);", null);

        new Handler().postDelayed(() -> dismissWebViewDialog(null, false), 300);
    }

    /**
     * A dismissal inside the 200 ms window cancels the pending reset, so closedTooSoon stays true
     * until the next createWebDialog posts a new one. Example: create, close at 100 ms (counter
     * 1), create, close again at once (counter 2). The next create then rebuilds the view. A
     * result that is not a JSON object fails the JSONObject step, and the callback receives null.
     * Clearing the field before the call means a second dismissal does not call it again.
     */
    public void dismissWebViewDialog(final Object result, boolean keepWindowVisible) {
        if (closedTooSoon) {
            checkClosedHandler.removeCallbacksAndMessages(null);
            closedTooSoonCounter++;
            Log.w(TAG, "WebDialog closed too soon", new LogData().add("closedTooSoonCounter", closedTooSoonCounter));
        }
        if (!keepWindowVisible) {
            webDialogIsShown = false;
            animateWebDialogDismissal();
            setVisibility(View.INVISIBLE);
        }

        if (webDialogCallback != null && result != null) {
            JsonObject resultJson = null;


            try {
                String json = new Gson().toJson(result);
                JSONObject jsonObject = new JSONObject(json);

                resultJson = new JsonParser().parse(jsonObject.toString()).getAsJsonObject();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // In this app variant the callback waits for the fragment to be reattached; otherwise
            // it runs immediately on the current thread.
            if (SlitteApp.isChaynsApp()) {
                final JsonObject finalJsonResult = resultJson;
                final Callback<JsonObject> pendingCallback = webDialogCallback;
                webDialogCallback = null;
                BaseNavigationManager.getINSTANCE().reattachFragmentCallback(new Callback<Void>() {
                    @Override
                    public void callback(Void object) {
                        pendingCallback.callback(finalJsonResult);
                    }
                });
            } else {
                webDialogCallback.callback(resultJson);
                webDialogCallback = null;
            }
        } else if (mWebViewDialog != null) {
            // With no result or no pending callback, the dismissal goes to a back-button handler
            // registered by the page, if one exists.
            IChaynsWebView chaynsCalls = mWebViewDialog.getChaynsCalls();
            if (chaynsCalls.hasCallback(ChaynsWebViewCallback.BACK_BUTTON)) {
                chaynsCalls.getCallback(ChaynsWebViewCallback.BACK_BUTTON).callback(null);
            }
        }
    }

    /**
     * Called after webDialogIsShown is cleared, so it posts false.
     */
    private void animateWebDialogDismissal() {
        try {
            EventBus.getInstance().post(new OnShowWebDialogEvent(webDialogIsShown));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isWebDialogIsShown() {
        return webDialogIsShown;
    }

    public int getCurrentTappId() {
        return currentTappId;
    }

    private boolean isKeyboardOpen = false;
    /**
     * -1 means no margin is saved; otherwise it holds the margin to restore when the keyboard
     * closes.
     */
    private int currentBottomMargin = -1;

    /**
     * Acts only while the app is in the foreground and the container has been laid out by
     * showWebDialog, whose FrameLayout parameters make the cast valid. Example: a margin of 166
     * and a keyboard value of 800 give a margin of 800. Closing the keyboard restores 166 and
     * clears the saved value. Repeated open events while the keyboard is open are ignored.
     */
    @Subscribe
    public void onKeyboardShown(OnShowKeyboardEvent onShowKeyboardEvent) {
        if (onShowKeyboardEvent != null && SlitteApp.isActivityInForeground()) {
            if (rlContainer == null) {
                return;
            }
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) rlContainer.getLayoutParams();
            if (layoutParams == null) {
                return;
            }

            if (onShowKeyboardEvent.isShowing() && !isKeyboardOpen) { //keyboard is opened and was closed by now
                isKeyboardOpen = true;
                if (currentBottomMargin == -1) {
                    currentBottomMargin = layoutParams.bottomMargin;
                }
                layoutParams.bottomMargin = onShowKeyboardEvent.getValue();
                rlContainer.setLayoutParams(layoutParams);
            } else if (!onShowKeyboardEvent.isShowing() && isKeyboardOpen) { //keyboard is closed and was opened by now
                isKeyboardOpen = false;
                layoutParams.bottomMargin = currentBottomMargin;
                rlContainer.setLayoutParams(layoutParams);
                currentBottomMargin = -1;
            }
        }
    }

    /**
     * Recovers the container from the inflated layout when the field was cleared, as
     * resetWebDialogs does. Hiding uses GONE, so the container takes no layout space.
     */
    public void hideShowWebDialog(boolean show) {
        if (rlContainer == null && vWebDialog != null) {
            rlContainer = (RelativeLayout) vWebDialog.findViewById(R.id.rlContainer);
        }
        if (rlContainer == null) {
            return;
        }
        mActivity.runOnUiThread(() -> rlContainer.setVisibility(show ? View.VISIBLE : View.GONE));
    }

    /**
     * The view teardown is posted to the UI thread, but the shown flag is cleared right away on
     * the calling thread.
     */
    public void resetWebDialogs() {
        Log.v(TAG, "resetWebDialogs");
        if (mActivity != null) {
            mActivity.runOnUiThread(() -> {
                        if (mWebViewDialog != null) {
                            mWebViewDialog.destroy();
                        }
                        if (rlContainer != null) {
                            rootView.removeView(rlContainer);
                        }
                        rlContainer = null;
                    }
            );
        }

        webDialogIsShown = false;
    }


    /**
     * Closes only while the container is visible; the null result takes the back-button path in
     * dismissWebViewDialog.
     */
    @Subscribe
    public void onBackPressed(OnBackPressedEvent onBackPressedEvent) {
        if (rlContainer != null && rlContainer.getVisibility() == View.VISIBLE) {
            dismissWebViewDialog(null, false);
        }
    }

    @JavascriptInterface
    public void postMessage(String message) {
        // This is called on a WebView binder thread, not the UI thread. Without a
        // postMessageCallback the message is the dialog's result, for whoever opened the dialog.
        if (mPostMessageCallback != null) {
            mPostMessageCallback.callback(message);
        } else {
            try {
                // parseString accepts any JSON value, but only an object later reaches the
                // callback as non-null. A message that does not parse leaves the dialog open.
                final Object result = JsonParser.parseString(message);
                mActivity.runOnUiThread(() -> dismissWebViewDialog(result, false));
            } catch (JsonParseException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Navigations are routed as follows: tel: links open the dialer, and mailto: links open a send
     * intent. Any URL other than the exact dialog URL opens in a custom tab. Only the dialog URL
     * itself loads in place.
     */
    private class DialogWebViewClient extends WebViewClient {
        boolean isRedirected;
        boolean errorFound;

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.startsWith("tel:")) {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                view.getContext().startActivity(intent);
                return true;
            } else if (url.startsWith("mailto:")) {
                MailTo mt = MailTo.parse(url);
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                // Recipient lists are split on commas; missing parts become an empty array or
                // empty string.
                i.putExtra(Intent.EXTRA_EMAIL, mt.getTo() == null ? new String[0] : mt.getTo().split(","));
                i.putExtra(Intent.EXTRA_CC, mt.getCc() == null ? new String[0] : mt.getCc().split(","));
                i.putExtra(Intent.EXTRA_SUBJECT, mt.getSubject() == null ? "" : mt.getSubject());
                i.putExtra(Intent.EXTRA_TEXT, mt.getBody() != null ? mt.getBody() : "");
                view.getContext().startActivity(i);
                return true;
            } else if (!url.equals(webDialogServerUrl)) {
                SlitteApp.openCustomTabIntent(mActivity, false, url);
                return true;
            } else {
                isRedirected = true;
                return false;
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Both flags are reset at each page start, so an error affects only the page load
            // during which it was received.
            isRedirected = false;
            errorFound = false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Log.v(TAG, "onPageFinished", new LogData().add("isRedirected", isRedirected).add("errorFound", errorFound).add("webDialogIsShown", webDialogIsShown));

            if (!isRedirected) {
                isRedirected = true;
            }
            // Shows the dialog after a load without errors when a show is pending, as set by
            // createWebDialog or by the first URL assignment.
            if (!errorFound && showOnFinishLoading) {
                showWebDialog();
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // The following onPageFinished reads this flag and then skips showing the dialog.
            errorFound = true;
            Log.e(TAG, "BaseUrl Error", new LogData().add("failingUrl", failingUrl).add("errorCode", errorCode).add("description", description));
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // a certificate that failed validation is never accepted
            handler.cancel();
        }
    }
}

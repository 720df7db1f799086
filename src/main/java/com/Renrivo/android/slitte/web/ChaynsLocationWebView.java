/*
 * A WebView that hosts a site's pages and bridges them to the native app. The constructor sets up
 * the browser settings and user agent. It builds a ChaynsCallsImpl bridge and then a ChaynsCalls
 * object from factories that all share that bridge, so the bridge must exist before initFactories
 * runs. Page URLs get a deviceColorMode parameter, and each site's last visited URL is kept in its
 * own SharedPreferences file so it can be restored later. Event-bus subscribers and public trigger
 * methods pass native results (QR, NFC, login, uploads) to callbacks the page registered on the
 * bridge. onResume, onPause and destroy register and unregister this view with the buses.
 */
package com.Renrivo.android.slitte.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;

import com.Renrivo.android.chayns.calls.ChaynsCalls;
import com.Renrivo.android.chayns.calls.ChaynsLocationCallsInterface;
import com.Renrivo.android.chayns.calls.PaymentCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.general.QRScanCall;
import com.Renrivo.android.chayns.calls.action.general.RequestGeoLocationCall;
import com.Renrivo.android.chayns.calls.action.general.TobitLoginCall;
import com.Renrivo.android.chayns.calls.data.TobitLoginResponse;
import com.Renrivo.android.colors.ColorManager;
import com.Renrivo.android.helpers.StaticMethods;
import com.Renrivo.android.slitte.Globals;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteActivity;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.events.OnAudioStreamStatusChangedEvent;
import com.Renrivo.android.slitte.events.OnChoosePictureEvent;
import com.Renrivo.android.slitte.events.OnFileUploadResultEvent;
import com.Renrivo.android.slitte.events.OnLoggedInEvent;
import com.Renrivo.android.slitte.events.OnLoggedOutEvent;
import com.Renrivo.android.slitte.events.OnNFCCardRecognitionEvent;
import com.Renrivo.android.slitte.events.OnProCardEvent;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.manager.SettingsManager;
import com.Renrivo.android.slitte.service.AudioStreamService;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.slitte.web.call.ChaynsAudioFactory;
import com.Renrivo.android.slitte.web.call.ChaynsBleDevicesFactory;
import com.Renrivo.android.slitte.web.call.ChaynsBluetoothFactory;
import com.Renrivo.android.slitte.web.call.ChaynsDataFactory;
import com.Renrivo.android.slitte.web.call.ChaynsDeviceFactory;
import com.Renrivo.android.slitte.web.call.ChaynsDialogFactory;
import com.Renrivo.android.slitte.web.call.ChaynsGeoLocationFactory;
import com.Renrivo.android.slitte.web.call.ChaynsLoginFactory;
import com.Renrivo.android.slitte.web.call.ChaynsNFCFactory;
import com.Renrivo.android.slitte.web.call.ChaynsNetworkFactory;
import com.Renrivo.android.slitte.web.call.ChaynsPaymentFactory;
import com.Renrivo.android.slitte.web.call.ChaynsQRCodeFactory;
import com.Renrivo.android.slitte.web.call.ChaynsTappFactory;
import com.Renrivo.android.slitte.web.call.ChaynsUIActionFactory;
import com.Renrivo.android.slitte.web.call.ChaynsUIFactory;
import com.google.gson.Gson;
import com.squareup.otto.Subscribe;
import com.renrivo.android.utilities.ble.ride.ExternalRideManager;
import com.renrivo.utilities.logger.Log;
import com.renrivo.utilities.logger.LogData;

import java.util.ArrayList;
import java.util.Map;

public class ChaynsLocationWebView extends BaseChaynsWebView {
    private final String TAG = ChaynsLocationWebView.class.getName();

    /**
     * Bridge created in the constructor. Every callback lookup in the event handlers goes through
     * it, and each factory in initFactories receives this same instance.
     */
    IChaynsWebView chaynsWebView;
    ChaynsCalls mChaynsCalls;
    PaymentCallsInterface mPaymentCallsInterface;
    /**
     * Set by setHasInitiateFacebookConnect. onLoggedInEvent reads it once after a successful login
     * and sets it back to false after injecting the login script.
     */
    private boolean m_bHasInitiateFacebookConnect;

    /**
     * One-way switch set by doNotLoadChaynsCodesAPI. Nothing in this class clears it, so
     * injectChaynsCodeAPI stays disabled for this view's lifetime.
     */
    private boolean m_doNotLoadCodesAPI;
    /**
     * True once the code script has been posted for the current page. reload() clears it so the
     * script is injected again after a reload.
     */
    private boolean isCodesAPIloaded;

    String lastUpdateUrl = null;
    /**
     * Set by the loadUrl overloads that take a site id. It names the SharedPreferences file used
     * for the last position. While it is null, checkLastPosition returns its input unchanged and
     * updateHistory stores nothing.
     */
    private String siteId = null;

    public ChaynsLocationWebView(Context context) {
        super(context);

        WebSettings webSettings = this.getSettings();

        webSettings.setJavaScriptEnabled(true);

        // The user agent is the WebView default with tokens appended. For example, services
        // version 5, version code 120, location 42 and site "abc" give "<default> hms/5
        // mychayns/120 (Web; 42; abc)".
        String userAgent = webSettings.getUserAgentString();
        context.getPackageManager();
        int locationId = SlitteApp.getAppContext().getResources().getInteger(R.integer.locationid);
        // This local siteId is separate from the field: it only feeds the user agent, and the
        // field is assigned only in loadUrl.
        String siteId = SlitteApp.getSiteID();
        String version = String.valueOf(StaticMethods.getVersionCode(SlitteApp.getAppContext()));

        int hmsVersion = SlitteApp.getHuaweiServicesVersionCode();
        // -1 means the version is unavailable, and then the hms token is left out entirely.
        if (hmsVersion != -1) {
            userAgent += " hms/";
            userAgent += hmsVersion;
        }

        userAgent += " mychayns/";
        userAgent += version;
        userAgent += " (Web; ";
        userAgent += locationId;
        userAgent += "; ";
        userAgent += siteId;
        userAgent += ")";

        webSettings.setUserAgentString(userAgent);

        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        // With a wide viewport and overview mode together, pages are laid out at their declared
        // viewport width and first shown zoomed out to fit the screen.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSavePassword(true);
        webSettings.setSaveFormData(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        // Lets media start without a user tap, so pages can autoplay audio or video.
        webSettings.setMediaPlaybackRequiresUserGesture(false);

        webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);

        webSettings.setSupportMultipleWindows(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(false);

        // setMixedContentMode exists only from API 21. Compatibility mode lets an HTTPS page load
        // some HTTP subresources.
        if (Build.VERSION.SDK_INT >= 21) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        webSettings.setGeolocationEnabled(true);
        webSettings.setGeolocationDatabasePath(context.getFilesDir().getPath() + "/data/" + context.getPackageName() + "/databases/");

        webSettings.setDomStorageEnabled(true);

        // App cache is capped at 8 * 1024 * 1024 = 8,388,608 bytes and stored in the app's cache
        // directory.
        webSettings.setAppCacheMaxSize(8 * 1024 * 1024);
        webSettings.setAppCachePath(SlitteApp.getAppContext().getCacheDir().getAbsolutePath());

        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        // A fixed 100 percent text zoom keeps page text at its CSS size, whatever the system font
        // scale is.
        webSettings.setTextZoom(100);

        // The context must be an Activity, otherwise this cast throws ClassCastException. The
        // bridge must be created before initFactories, because every factory is given
        // chaynsWebView.
        chaynsWebView = new ChaynsCallsImpl(this, (Activity) getContext(), (Tab) this.getTag(), null, null);
        mChaynsCalls = new ChaynsCalls(initFactories());
        new ChaynsLocationCallsInterface(mChaynsCalls, chaynsWebView);
        mPaymentCallsInterface = new PaymentCallsInterface(mChaynsCalls, chaynsWebView);

        // Registration failures are only logged, so construction still finishes. onResume
        // registers again, and onPause and destroy unregister.
        try {
            EventBus.getInstance().register(this);
        } catch (Exception e) {
            e.printStackTrace();

            Log.v(this.TAG, "Eventbus registration in constructor", new LogData()
                    .add("ex_message", e.getMessage())
            );
        }

        // Third-party cookies are accepted for this view only, so embedded content from other
        // domains can keep its session.
        CookieManager.getInstance().setAcceptThirdPartyCookies(this, true);
    }

    public IChaynsWebView getChaynsWebView() {
        return chaynsWebView;
    }

    /**
     * Only SlitteActivity.MyWebViewClient gets the history hook that sends navigated URLs to
     * updateHistory. With any other client, the last position is never saved.
     */
    @Override
    public void setWebViewClient(WebViewClient client) {
        super.setWebViewClient(client);

        if (client instanceof SlitteActivity.MyWebViewClient) {
            ChaynsLocationWebView webView = this;
            ((SlitteActivity.MyWebViewClient) client).updateHistoryCallback = url -> webView.updateHistory(url);
        }
    }

    /**
     * Saves the navigated URL as "last_position" in the current site's preferences, which
     * checkLastPosition later reads. A null URL or a null siteId writes nothing. apply() runs in
     * the finally block and persists asynchronously, and only if an editor was actually created.
     */
    private void updateHistory(String newUrl) {
        Log.v(this.TAG, "update_history", new LogData()
                .add("url", newUrl)
        );

        if (newUrl == null) {
            return;
        }

        SharedPreferences.Editor mValues = null;
        try {
            System.out.println("update_history " + newUrl);

            if (this.lastUpdateUrl != null && this.lastUpdateUrl.equals(newUrl)) {
                return;
            }

            SharedPreferences prefs = this.getPreferences(this.siteId);

            if (prefs == null) {
                return;
            }

            mValues = prefs.edit();

            mValues.putString("last_position", newUrl);
        } finally {
            if (mValues != null) {
                mValues.apply();
            }
        }
    }

    /**
     * Plain pass-through: unlike the other overloads, it adds no deviceColorMode parameter and
     * does no last-position lookup. The javascript: URLs built in this class are loaded through
     * it.
     */
    @Override
    public void loadUrl(String url) {
        super.loadUrl(url);
    }

    /**
     * The header overload always adds the color-mode parameter, but never restores the last
     * position.
     */
    @Override
    public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        super.loadUrl(this.addUrlParams(url), additionalHttpHeaders);
    }

    public void loadUrl(String url, String siteId, boolean ignoreLastPosition) {
        // The siteId field is set first because checkLastPosition reads it. Here the last-position
        // check runs before addUrlParams, so even a restored URL gets its deviceColorMode value
        // refreshed.
        this.siteId = siteId;

        if (!ignoreLastPosition) {
            url = this.checkLastPosition(url);
        }

        super.loadUrl(this.addUrlParams(url));
    }

    public void loadUrl(String url, Map<String, String> additionalHttpHeaders, String siteId, boolean ignoreLastPosition) {
        // The order is the reverse of the three-argument overload: parameters are added first,
        // then the whole URL may be replaced by the stored last position exactly as it was saved.
        this.siteId = siteId;

        String update = this.addUrlParams(url);

        if (!ignoreLastPosition) {
            update = this.checkLastPosition(update);
        }

        super.loadUrl(update, additionalHttpHeaders);
    }

    public String addUrlParams(String url) {
        if (!TextUtils.isEmpty(url) && !url.contains("javascript") && SlitteApp.isChaynsApp()) {
            String update;

            // Strip slash at the end
            if (url.endsWith("/")) {
                url = url.substring(0, url.length() - 1);
            }

            update = "deviceColorMode=";
            // The value is 1 when a SlitteActivity instance exists and either its location color
            // mode is DARK or the system dark mode is on. Otherwise it is 0, including when no
            // activity instance exists.
            update += SlitteActivity.getInstance() != null && (SlitteActivity.getInstance().getLocationColorMode() == ColorManager.MODE.DARK || SlitteApp.isDarkModeOn(SlitteActivity.getInstance())) ? 1 : 0;

            // An existing deviceColorMode pair is replaced rather than appended, so repeated calls
            // never add the parameter twice.
            if (url.contains("deviceColorMode=0")) {
                url = url.replace("deviceColorMode=0", update);
            } else if (url.contains("deviceColorMode=1")) {
                url = url.replace("deviceColorMode=1", update);
            } else {
                // The first parameter is joined with "?" and later ones with "&". The trailing
                // slash was stripped before this point.
                url += !url.contains("?") ? "?" + update : "&" + update;
            }
        }

        return url;
    }

    private String checkLastPosition(String newUrl) {
        try {
            if (this.siteId == null) {
                return newUrl;
            }

            final boolean savePosition = Preferences.getPreference(SlitteApp.getAppContext(), "PREF_SAVE_LAST_SITE_POSITION_1", Globals.PREF_DEFAULT_SAVE_LAST_SITE_POSITION);

            if (!savePosition) {
                return newUrl;
            }

            // siteId was checked above, so getPreferences returns a non-null file here.
            SharedPreferences prefs = this.getPreferences(this.siteId);

            String lastUrl = prefs.getString("last_position", null);

            if (lastUrl == null) {
                return newUrl;
            }

            if (newUrl == null) {
                Log.e(TAG, "Uri is null!");
                return null;
            }

            System.out.println("check_last_position " + newUrl);

            if (lastUrl.equals(newUrl)) {
                return newUrl;
            }

            Uri lastUri = Uri.parse(lastUrl);
            Uri newUri = Uri.parse(newUrl);

            // A stored URL with no authority, such as a relative or opaque URL, is never restored.
            if (lastUri.getAuthority() == null) {
                return newUrl;
            }

            if (!lastUri.getAuthority().equals(newUri.getAuthority())) {
                return newUrl;
            }

            return lastUrl;

        } catch (Exception e) {
            return newUrl;
        }
    }

    /**
     * Each site id maps to its own private file, "ChaynsLocationWebView_" + id. A null id yields
     * null, and callers must check for that.
     */
    private SharedPreferences getPreferences(String id) {
        if (id == null) {
            return null;
        }

        return this.getContext().getSharedPreferences("ChaynsLocationWebView_" + id, Context.MODE_PRIVATE);
    }

    /**
     * Stops the bridge's callbacks and notifies the page that it is leaving before the WebView is
     * torn down. super.destroy() comes last, so the view is still alive during that notification.
     * If unregistering fails, for example because onPause already unregistered, the error is
     * logged and teardown continues.
     */
    @Override
    public void destroy() {
        this.chaynsWebView.removeCallbacks();

        try {
            EventBus.getInstance().unregister(this);
            if (this.chaynsWebView != null) {
                this.chaynsWebView.tappVisibilityChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();

            Log.v(this.TAG, "destroy", new LogData()
                    .add("ex_message", e.getMessage())
            );
        }

        super.destroy();
    }

    /**
     * Builds the handler list that the constructor gives to ChaynsCalls. Every factory shares
     * chaynsWebView, so this must be called after the bridge is assigned. The UI factory is marked
     * as belonging to a location WebView.
     */
    public ArrayList<Object> initFactories() {
        ArrayList<Object> factories = new ArrayList<>();
        factories.add(new ChaynsBluetoothFactory(chaynsWebView));
        factories.add(new ChaynsNFCFactory(chaynsWebView));
        factories.add(new ChaynsQRCodeFactory(chaynsWebView));
        factories.add(new ChaynsUIFactory(chaynsWebView, ChaynsUIFactory.WebviewType.CHAYNSLOCATION_WEBVIEW));
        factories.add(new ChaynsDataFactory(chaynsWebView));
        factories.add(new ChaynsPaymentFactory(chaynsWebView));
        factories.add(new ChaynsNetworkFactory(chaynsWebView));
        factories.add(new ChaynsLoginFactory(chaynsWebView));
        factories.add(new ChaynsUIActionFactory(chaynsWebView));
        factories.add(new ChaynsDialogFactory(chaynsWebView));
        factories.add(new ChaynsGeoLocationFactory(chaynsWebView));
        factories.add(new ChaynsDeviceFactory(chaynsWebView));
        factories.add(new ChaynsTappFactory(chaynsWebView));
        factories.add(new ChaynsDeviceFactory(chaynsWebView));
        factories.add(new ChaynsBleDevicesFactory(chaynsWebView));
        factories.add(new ChaynsAudioFactory(chaynsWebView));

        if (SlitteApp.isEnableSlidingQrScanner()) {
            // With the sliding scanner enabled, a QR result is wrapped in a ChaynsCallReturn,
            // serialized with Gson, and passed to the page's qrCodeScannerChaynsCallback. "%"
            // becomes "%25" because a javascript: URL is percent-decoded before it runs.
            chaynsWebView.setCallback(ChaynsWebViewCallback.QR_CODE, new IValueCallback<QRScanCall.QRScanCallResponse>() {
                @Override
                public void callback(QRScanCall.QRScanCallResponse qrScanCallResponse) {
                    Gson gson = new Gson();
                    BaseChaynsCall.ChaynsCallReturn callReturn = new BaseChaynsCall.ChaynsCallReturn(null, qrScanCallResponse);
                    chaynsWebView.loadUrl("javascript:qrCodeScannerChaynsCallback(" + gson.toJson(callReturn).replace("%", "%25") + ")");
                }
            });
        }
        return factories;
    }

    /**
     * Unregisters from both the general and the notification bus, so events are not handled while
     * the view is paused. onResume registers again.
     */
    @Override
    public void onPause() {
        super.onPause();

        try {
            EventBus.getInstance().unregister(this);
            EventBus.getNotificationInstance().unregister(this);
        } catch (Exception e) {
            e.printStackTrace();

            Log.v(this.TAG, "onPause", new LogData()
                    .add("ex_message", e.getMessage())
            );
        }

        // In the chayns app, the external ride manager is torn down on every pause.
        if (SlitteApp.isChaynsApp()) {
            ExternalRideManager.get(this.getContext()).destroy();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        try {
            EventBus.getInstance().register(this);
            EventBus.getNotificationInstance().register(this);
        } catch (Exception e) {
            e.printStackTrace();

            Log.v(this.TAG, "onResume", new LogData()
                    .add("ex_message", e.getMessage())
            );
        }

        // Auto-start only happens when the play-on-start preference is set and no stream is
        // already playing. In that case handleAudioStream always takes its start branch.
        if (Preferences.getPreference(SlitteApp.getAppContext(), "PREF_AUDIO_PLAY_ON_START", false) && !SlitteApp.isPlayStream()) {
            this.handleAudioStream();
        }
    }

    @Subscribe
    public void onAudioStreamStatusChange(OnAudioStreamStatusChangedEvent event) {
    }

    /**
     * Returns true when a stream URL is configured and either the Wi-Fi-only preference is off or
     * Wi-Fi is connected. When Wi-Fi is required but missing, it also stops a stream that is
     * already playing before returning false. It needs a non-null SlitteActivity instance for the
     * connectivity service.
     */
    private boolean checkAudioButtonState() {
        ConnectivityManager connManager = (ConnectivityManager) SlitteActivity.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        if (TextUtils.isEmpty(SettingsManager.getINSTANCE().getStreamURL())) {
            return false;
        }

        if (Preferences.getPreference(SlitteApp.getAppContext(), "PREF_AUDIO_ONLY_ON_WIFI", false) && !networkInfo.isConnected()) {

            if (SlitteApp.isPlayStream()) {
                Intent intent = new Intent(SlitteApp.getAppContext(), AudioStreamService.class);
                intent.setAction("com.Renrivo.android.slitte.STOP_STREAM");
                SlitteApp.getAppContext().startService(intent);
            }

            return false;
        }

        return true;
    }

    /**
     * Toggles the audio service: a playing stream gets STOP_STREAM, otherwise START_STREAM. Both
     * carry the stream URL. A failure to start the service is logged and not rethrown.
     */
    private void handleAudioStream() {
        Log.v(this.TAG, "handleAudioStream");
        if (!this.checkAudioButtonState()) {
            return;
        }

        String streamUrl = SettingsManager.getINSTANCE().getStreamURL();
        if (TextUtils.isEmpty(streamUrl)) {
            return;
        }

        Intent i = new Intent(SlitteApp.getAppContext(), AudioStreamService.class);

        if (SlitteApp.isPlayStream()) {
            i.setAction("com.Renrivo.android.slitte.STOP_STREAM");
        } else {
            i.setAction("com.Renrivo.android.slitte.START_STREAM");
        }

        i.putExtra("INTENT_EXTRA_STREAM_URL", streamUrl);

        try {
            SlitteApp.getAppContext().startService(i);
        } catch (Exception e) {
            e.printStackTrace();

            Log.e(this.TAG, "handleAudioStream", new LogData()
                    .add("ex_message", e.getMessage())
            );
        }
    }

    /**
     * Sends a scan result to one receiver in priority order: the web dialog's advanced QR
     * callback, then this view's advanced callback, then the plain QR_CODE callback. Advanced
     * callbacks are one-shot and removed after use, while the plain one stays registered. The
     * sliding scanner is closed in every branch.
     */
    public void fireQRCodeResult(String code, RequestGeoLocationCall.GeoLocation geoLocation) {
        QRScanCall.QRScanCallResponse response = new QRScanCall.QRScanCallResponse(code, geoLocation, 0);

        if (WebDialog.getInstance().getWebViewDialog() != null &&
                WebDialog.getInstance().getWebViewDialog().getChaynsCalls() != null &&
                WebDialog.getInstance().getWebViewDialog().getChaynsCalls().hasCallback(ChaynsWebViewCallback.QR_CODE_ADVANCED)
        ) {
            WebDialog.getInstance().getWebViewDialog().getChaynsCalls().getCallback(ChaynsWebViewCallback.QR_CODE_ADVANCED).callback(response);
            if (SlitteActivity.getInstance() != null) {
                SlitteActivity.getInstance().closeSlidingQRScanner();
            }
            WebDialog.getInstance().getWebViewDialog().getChaynsCalls().removeCallback(ChaynsWebViewCallback.QR_CODE_ADVANCED);
        } else {
            if (this.chaynsWebView.hasCallback(ChaynsWebViewCallback.QR_CODE_ADVANCED)) {
                this.chaynsWebView.getCallback(ChaynsWebViewCallback.QR_CODE_ADVANCED).callback(response);
                if (SlitteActivity.getInstance() != null) {
                    SlitteActivity.getInstance().closeSlidingQRScanner();
                }
                this.chaynsWebView.removeCallback(ChaynsWebViewCallback.QR_CODE_ADVANCED);
            } else {
                this.chaynsWebView.getCallback(ChaynsWebViewCallback.QR_CODE).callback(response);
                if (SlitteActivity.getInstance() != null) {
                    SlitteActivity.getInstance().closeSlidingQRScanner();
                }
            }
        }
    }

    @Subscribe
    public void onNFCCardRecognitionEvent(OnNFCCardRecognitionEvent event) {
        // Every recognition event is forwarded to the page's callback first. Then the tab's tapp
        // callbacks are updated.
        if (this.chaynsWebView.hasCallback(ChaynsWebViewCallback.NFC_RECOGNITION)) {
            this.chaynsWebView.getCallback(ChaynsWebViewCallback.NFC_RECOGNITION).callback(event);
        }

        // Previously set to disconnect
        if (this.chaynsWebView.getNFCSilentDisconnectCallback() != null && event != null && !event.isConnected()) {
            if (!(this.getTag() instanceof Tab)) {
                return;
            }

            Tab webTab = (Tab) this.getTag();
            if (webTab == null) {
                return;
            }

            SlitteApp.addTappCallback(webTab.getTappID(), this.chaynsWebView.getNFCSilentDisconnectCallback());
            this.chaynsWebView.setNFCSilentDisconnectCallback(null);
        } else {
            if (!(this.getTag() instanceof Tab)) {
                return;
            }

            Tab webTab = (Tab) this.getTag();
            if (webTab == null) {
                return;
            }

            SlitteApp.removeTappCallbacks(webTab.getTappID());
        }
    }

    /**
     * Runs on the UI thread and returns early without an activity. The person-ID callback gets the
     * account's person id when there is an account, otherwise the RFID or an empty string. The
     * RFID callback gets the RFID or an empty string. Neither callback is removed, so both fire
     * for every card.
     */
    @Subscribe
    public void onProCard(OnProCardEvent event) {
        Log.v(this.TAG, "onProCard");

        if (this.chaynsWebView.getActivity() == null) {
            return;
        }

        this.chaynsWebView.getActivity().runOnUiThread(() -> {
            if (ChaynsLocationWebView.this.isNFCEnabled()) {
                IValueCallback personIdCallback = null;

                if (ChaynsLocationWebView.this.chaynsWebView.hasCallback(ChaynsWebViewCallback.NFC_PERSONID)) {
                    personIdCallback = ChaynsLocationWebView.this.chaynsWebView.getCallback(ChaynsWebViewCallback.NFC_PERSONID);
                }

                if (event != null && event.getAccount() != null) {
                    if (personIdCallback != null) {
                        personIdCallback.callback(event.getAccount().getPersonId());
                    }
                } else {
                    String personID = "";
                    if (event != null && event.getRFID() != null) {
                        personID = event.getRFID();
                    }

                    if (personIdCallback != null) {
                        personIdCallback.callback(personID);
                    }
                }
            }

            if (ChaynsLocationWebView.this.chaynsWebView.hasCallback(ChaynsWebViewCallback.NFC_RFID)) {
                IValueCallback rfidCallback = null;
                if (ChaynsLocationWebView.this.chaynsWebView.hasCallback(ChaynsWebViewCallback.NFC_RFID)) {
                    rfidCallback = ChaynsLocationWebView.this.chaynsWebView.getCallback(ChaynsWebViewCallback.NFC_RFID);
                }

                String rfid = "";
                if (event != null && event.getRFID() != null) {
                    rfid = event.getRFID();
                }

                if (rfidCallback != null) {
                    rfidCallback.callback(rfid);
                }
            }
        });
    }

    /**
     * Clears the injection flag so the code script is injected again into the reloaded page.
     */
    @Override
    public void reload() {
        this.isCodesAPIloaded = false;

        super.reload();
    }

    /**
     * NFC counts as enabled when the page registered either an RFID or a person-ID callback.
     * onProCard uses this to decide whether to deliver a person id.
     */
    public boolean isNFCEnabled() {
        return this.chaynsWebView.hasCallback(ChaynsWebViewCallback.NFC_RFID) || this.chaynsWebView.hasCallback(ChaynsWebViewCallback.NFC_PERSONID);
    }

    public boolean isNFCRecognitionOn() {
        return this.chaynsWebView.hasCallback(ChaynsWebViewCallback.NFC_RECOGNITION);
    }

    public boolean isNFCRfidCallbackOn() {
        return this.chaynsWebView.hasCallback(ChaynsWebViewCallback.NFC_RFID);
    }

    public boolean isNFCPersonIDCallbackOn() {
        return this.chaynsWebView.hasCallback(ChaynsWebViewCallback.NFC_PERSONID);
    }

    public IChaynsWebView getChaynsCalls() {
        return chaynsWebView;
    }

    /**
     * Passes the URL to the page's CLOSE_INTERNAL callback if there is one. The callback stays
     * registered for later calls.
     */
    public void closeInternalFired(String url) {
        IValueCallback callback = null;

        if (this.chaynsWebView.hasCallback(ChaynsWebViewCallback.CLOSE_INTERNAL)) {
            callback = this.chaynsWebView.getCallback(ChaynsWebViewCallback.CLOSE_INTERNAL);
        }

        if (callback != null) {
            callback.callback(url);
        }
    }

    /**
     * Asks the bridge to re-check the access token on the UI thread. Nothing happens if the bridge
     * has no activity.
     */
    @Subscribe
    public void onLoggedOutEvent(OnLoggedOutEvent event) {
        if (this.chaynsWebView.getActivity() != null) {
            this.chaynsWebView.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ChaynsLocationWebView.this.chaynsWebView.checkAccessTokenChange();
                }
            });
        }
    }

    public void setHasInitiateFacebookConnect(boolean flag) {
        m_bHasInitiateFacebookConnect = flag;
    }

    /**
     * A pending LOGIN callback gets a success response with the current web token, whatever the
     * event's state, and is then removed, so it answers only one login. Exceptions while doing
     * this are only printed.
     */
    @Subscribe
    public void onLoggedInEvent(OnLoggedInEvent event) {
        if (chaynsWebView.getCallback(ChaynsWebViewCallback.LOGIN) != null) {
            try {
                TobitLoginResponse response = new TobitLoginResponse(TobitLoginCall.STATES.SUCCESS, LoginManager.getInstance().getWebToken());
                this.chaynsWebView.getCallback(ChaynsWebViewCallback.LOGIN).callback(response);
                this.chaynsWebView.removeCallback(ChaynsWebViewCallback.LOGIN);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // After a successful or existing login, a tab with a tapp URL parameter is reloaded
        // through addUrlParams so the URL is rebuilt. Otherwise only the access token is
        // re-checked.
        if (event.getLoginState() == TobitLoginCall.STATES.SUCCESS || event.getLoginState() == TobitLoginCall.STATES.ALREADY_LOGGED_IN) {
            if (this.chaynsWebView.getActivity() != null) {
                this.chaynsWebView.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Tab webTab = (Tab) ChaynsLocationWebView.this.getTag();
                        if (webTab != null) {
                            if (SlitteApp.getTappURLParam(webTab.getTappID()) != null) {
                                ChaynsLocationWebView.this.loadUrl(ChaynsLocationWebView.this.addUrlParams(webTab.getUrl()));
                            } else {
                                ChaynsLocationWebView.this.chaynsWebView.checkAccessTokenChange();
                            }
                        } else {
                            ChaynsLocationWebView.this.chaynsWebView.checkAccessTokenChange();
                        }
                    }
                });
            }

            if (this.m_bHasInitiateFacebookConnect && this.chaynsWebView.getActivity() != null) {
                this.chaynsWebView.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String fbID = LoginManager.getInstance().getFBID();
                        // The name and id are escaped because they go inside quoted strings in a
                        // javascript: URL. Example: id "12" and name "Ann" give
                        // javascript:facebookLogin('"12","Ann","0"'). The flag is reset afterwards
                        // so this runs once.
                        String name = escapeJsString(LoginManager.getInstance().getName().trim());

                        String isDriverLicenseVerified = "0";

                        String credentials = "\"" + (fbID == null ? "" : escapeJsString(fbID)) + "\"";
                        credentials += ",\"" + name + "\"";
                        credentials += ",\"" + isDriverLicenseVerified + "\"";

                        String url = "javascript:facebookLogin('" + credentials + "')";

                        loadUrl(url);
                        m_bHasInitiateFacebookConnect = false;
                    }
                });
            }
        }
    }

    /**
     * Makes a value safe inside a quoted JavaScript string literal. Backslashes, both quote kinds,
     * CR and LF, and U+2028 and U+2029 are escaped. "%" becomes \x25 because javascript: URLs are
     * percent-decoded before they run. Example: O'Neil 50% becomes O\'Neil 50\x25. The value must
     * be non-null, and the extra 16 characters of capacity leave room for escapes.
     */
    private static String escapeJsString(String value) {
        StringBuilder sb = new StringBuilder(value.length() + 16);
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '"': sb.append("\\\""); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '%': sb.append("\\x25"); break;
                case '\u2028': sb.append("\\u2028"); break;
                case '\u2029': sb.append("\\u2029"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Delivers the chosen picture URL to the one-shot UPLOAD_IMAGE callback on the UI thread. The
     * choose-picture flag is cleared even when no callback was waiting.
     */
    @Subscribe
    public void onChoosePictureEvent(OnChoosePictureEvent event) {
        this.chaynsWebView.getActivity().runOnUiThread(() -> {
            if (ChaynsLocationWebView.this.chaynsWebView.hasCallback(ChaynsWebViewCallback.UPLOAD_IMAGE)) {
                IValueCallback callback = ChaynsLocationWebView.this.chaynsWebView.getCallback(ChaynsWebViewCallback.UPLOAD_IMAGE);
                callback.callback(event.getURL());
                ChaynsLocationWebView.this.chaynsWebView.removeCallback(ChaynsWebViewCallback.UPLOAD_IMAGE);
            }

            ChaynsLocationWebView.this.chaynsWebView.setIsChoosePicture(false);
        });
    }

    /**
     * The FILE_CHOOSER callback is one-shot. After it receives the response, the upload server URL
     * is cleared as well.
     */
    @Subscribe
    public void onFileUploadResultEvent(OnFileUploadResultEvent event) {
        if (event == null) {
            return;
        }

        ChaynsLocationWebView.this.chaynsWebView.getActivity().runOnUiThread(() -> {
            if (ChaynsLocationWebView.this.chaynsWebView.hasCallback(ChaynsWebViewCallback.FILE_CHOOSER)) {
                IValueCallback callback;
                callback = ChaynsLocationWebView.this.chaynsWebView.getCallback(ChaynsWebViewCallback.FILE_CHOOSER);
                callback.callback(event.getResponse());
                ChaynsLocationWebView.this.chaynsWebView.removeCallback(ChaynsWebViewCallback.FILE_CHOOSER);
                ChaynsLocationWebView.this.chaynsWebView.setFileUploadServerUrl(null);
            }
        });
    }

    /**
     * On API 26 and later, while the chrome client is fullscreen, a vertical overscroll is
     * swallowed (returns false) when it would bring the view exactly back to the top by more than
     * one pixel. Example: scrollY 40 with deltaY -40 is suppressed, but scrollY 1 with deltaY -1
     * goes to super.
     */
    @Override
    public boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {

        if (Build.VERSION.SDK_INT < 26 ||
                !(this.getWebChromeClient() instanceof SlitteActivity.ChaynsLocationWebChromeClient) ||
                !((SlitteActivity.ChaynsLocationWebChromeClient) this.getWebChromeClient()).isFullscreen() ||
                deltaY != -scrollY ||
                deltaY >= -1) {
            return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
        }

        return false;
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);

        this.handleVisibilityChanged(visibility);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);

        this.handleVisibilityChanged(visibility);
    }

    /**
     * Both window and view visibility changes end here, so the page may get the same notification
     * more than once. VISIBLE sends "onFocus" only when isShown() confirms all ancestors are
     * visible. INVISIBLE and GONE send "onLeave". The method returns early while chaynsWebView is
     * still null.
     */
    private void handleVisibilityChanged(int visibility) {
        if (this.chaynsWebView == null) {
            return;
        }

        switch (visibility) {
            case VISIBLE:
                try {
                    if (isShown()) {
                        this.chaynsWebView.tappVisibilityChanged("onFocus");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case INVISIBLE:
                try {
                    this.chaynsWebView.tappVisibilityChanged("onLeave");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case GONE:
                try {
                    this.chaynsWebView.tappVisibilityChanged("onLeave");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    public boolean tryGoBack() {
        return this.tryGoBack(false);
    }

    /**
     * Goes back to the nearest earlier history entry whose URL differs from the current one. It
     * returns false when there is none or when the first differing entry is about:blank. Example:
     * history [A, B, B] at index 2 skips one B and steps back 2 to A.
     */
    public boolean tryGoBack(boolean force) {
        if (!this.canGoBack()) {
            return false;
        }

        try {
            WebBackForwardList historyList = this.copyBackForwardList();
            final int currentIndex = historyList.getCurrentIndex();
            final String currentHistoryItemUrl = historyList.getItemAtIndex(currentIndex).getUrl();

            Integer stepsBack = null;

            // Find the nearest earlier entry whose URL differs from the current one
            for (int w = 1; w <= historyList.getCurrentIndex(); w++) {
                int historyIndex = currentIndex - w;

                if (historyIndex < 0) {
                    break;
                }

                WebHistoryItem item = historyList.getItemAtIndex(historyIndex);

                if (item.getUrl().equals(currentHistoryItemUrl)) {
                    continue;
                }
                if (!TextUtils.isEmpty(item.getUrl()) && item.getUrl().equals("about:blank")) {
                    return false;
                }

                stepsBack = w;
                break;
            }

            if (stepsBack == null) {
                return false;
            }

            this.goBackOrForward(stepsBack * -1);

            // When the target is history index 0 and force is false, the URL is checked after 100
            // ms. The current item of the history list taken before navigating is compared with
            // the old URL, and the page is reloaded if they still match.
            if (currentIndex == stepsBack && !force) {
                new Handler().postDelayed(() -> {
                    WebHistoryItem historyItem = historyList.getCurrentItem();

                    if (historyItem == null) {
                        return;
                    }

                    if (!currentHistoryItemUrl.equals(historyItem.getUrl())) {
                        return;
                    }

                    ChaynsLocationWebView.this.reload();
                }, 100);
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Injects the code script at most once per page load, and never after doNotLoadChaynsCodesAPI.
     * The "CHAYNS_CODE_LIVE_URL" preference, true by default, picks the live or debug scanner URL.
     * The script stops and returns a message if window.chayns is missing, and it loads the
     * language resource first when chayns.utils.lang is absent.
     */
    public void injectChaynsCodeAPI() {
        if (!this.m_doNotLoadCodesAPI && !this.isCodesAPIloaded) {
            String qrScannerURL = Preferences.getPreference(SlitteApp.getAppContext(), "CHAYNS_CODE_LIVE_URL", true) ?
                    this.getContext().getResources().getString(R.string.qrscanner_callback_url_live) : this.getContext().getResources().getString(R.string.qrscanner_callback_url_debug);
            String chaynsLangResURL = this.getContext().getResources().getString(R.string.chaynslangres_url);
            String execStr = "javascript:(function() { " +
                    "if(typeof window === 'undefined' || typeof window.chayns === 'undefined') { " +
                    "return 'window.chayns cannot be resolved' }" +
                    "if(!window.chayns.utils.lang) { " +
                    "var langResScript=document.createElement('script'); " +
                    "langResScript.setAttribute('type','text/javascript'); " +
                    "langResScript.setAttribute('src', '" + chaynsLangResURL + "'); " +
                    "document.body.appendChild(langResScript); } " +
                    "var script=document.createElement('script'); " +
                    "script.setAttribute('type','text/javascript'); " +
                    "script.setAttribute('src', '" + qrScannerURL + "'); " +
                    "document.body.appendChild(script); " +
                    "})();";

            // evaluateJavascript must run on the UI thread, so the call is posted to the main
            // looper. The flag is set before evaluation, so a page without window.chayns is not
            // retried until reload(). A normal run returns "null", while the early-exit message
            // comes back as a quoted string and is logged.
            new Handler(Looper.getMainLooper()).post(() -> {
                ChaynsLocationWebView.this.isCodesAPIloaded = true;
                ChaynsLocationWebView.this.evaluateJavascript(execStr, value -> {
                    if (!value.isEmpty() && !value.equals("null")) {
                        Log.e(TAG, "injectChaynsCodeAPI", new LogData()
                                .add("value", value)
                        );
                    }
                });
            });
        }
    }

    /**
     * There is no method to undo this, so injection stays off for this instance.
     */
    public void doNotLoadChaynsCodesAPI() {
        this.m_doNotLoadCodesAPI = true;
    }
}

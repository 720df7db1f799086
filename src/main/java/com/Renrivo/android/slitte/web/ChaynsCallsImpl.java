package com.Renrivo.android.slitte.web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.Renrivo.android.chayns.calls.action.general.AddErrorListenerCall;
import com.Renrivo.android.chayns.calls.action.general.RequestGeoLocationCall;
import com.Renrivo.android.chayns.calls.action.general.UpdateFloatingActionButtonCall;
import com.Renrivo.android.chayns.calls.action.general.UploadImageCall;
import com.Renrivo.android.chayns.calls.action.general.WatchdogCall;
import com.Renrivo.android.chayns.calls.data.Callback;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;
import com.facebook.CallbackManager;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

/**
 * {@link IChaynsWebView} over one {@link BaseChaynsWebView}: keeps the callbacks that the page
 * registered, injects call results as {@code javascript:} URLs on the main thread, and holds the
 * per-web-view state of uploads, NFC, live location and the BLE scan.
 */
public class ChaynsCallsImpl implements IChaynsWebView {
    private static final String TAG = ChaynsCallsImpl.class.getSimpleName();

    private final BaseChaynsWebView m_webView;
    private final Activity m_activity;
    private final Tab m_tab;
    private View m_fab;
    private CallBridge m_callBridge;

    /**
     * There is one callback per key, so a second setCallback for the same key replaces the first.
     * Guarded by this, like the other callback fields.
     */
    private final Map<ChaynsWebViewCallback, IValueCallback> m_callbacks = new EnumMap<>(ChaynsWebViewCallback.class);
    /**
     * Keyed by tab, so a tab that registers again replaces its earlier listener instead of adding
     * one.
     */
    private final Map<String, IValueCallback<AddErrorListenerCall.AddErrorListenerCallResponse>> m_errorListeners = new HashMap<>();
    /**
     * Call results and the watchdog run through this handler so that they reach the web view on
     * the main thread, whatever thread the call came from.
     */
    private final Handler m_mainHandler = new Handler(Looper.getMainLooper());

    private CallbackManager m_facebookCallbackManager;
    private ArrayList<String> m_fbPermissions = new ArrayList<>();

    private Callback<Map<String, Object>> m_tappActionCallback;
    private Runnable m_watchDog;

    private UploadImageCall.Options m_imageOptions;
    private String m_fileUploadServerUrl;
    private String m_nfcSilentDisconnectCallback;
    private Bundle m_nfcRecognitionInterval;
    private Bundle m_nfcRecognitionVibrate;

    private IValueCallback<ArrayList<String>> m_speechToTextCallback;
    private LocationListener m_locationListener;
    private ScanCallback m_bleScanCallback;

    /**
     * @param fab        the floating action button the page may show, or null
     * @param callBridge the fragment that holds the web view (it tells how far the button sits
     *                   above the bottom), or null
     */
    public ChaynsCallsImpl(BaseChaynsWebView webView, Activity activity, Tab tab, View fab, CallBridge callBridge) {
        this.m_webView = webView;
        this.m_activity = activity;
        this.m_tab = tab;
        this.m_fab = fab;
        this.m_callBridge = callBridge;
    }

    /** Gives the page a floating action button, placed above the margin the fragment reports. */
    public void attachFab(View fab, CallBridge callBridge) {
        this.m_fab = fab;
        this.m_callBridge = callBridge;
    }

    // --- registered callbacks ---

    @Override
    public synchronized boolean hasCallback(ChaynsWebViewCallback key) {
        return m_callbacks.get(key) != null;
    }

    @Override
    public synchronized IValueCallback getCallback(ChaynsWebViewCallback key) {
        return m_callbacks.get(key);
    }

    @Override
    public synchronized <T> void setCallback(ChaynsWebViewCallback key, IValueCallback<T> callback) {
        m_callbacks.put(key, callback);
    }

    @Override
    public synchronized void removeCallback(ChaynsWebViewCallback key) {
        m_callbacks.remove(key);
    }

    @Override
    public void removeCallbacks() {
        // The location listener, the BLE scan and the watchdog are stopped before their callbacks
        // are dropped. These methods take the same lock themselves, so they are called outside the
        // block.
        stopLiveGeoLocation();
        enableBluetoothScan(false);
        setWatchDog(null);
        synchronized (this) {
            m_callbacks.clear();
            m_errorListeners.clear();
            m_tappActionCallback = null;
            m_speechToTextCallback = null;
        }
    }

    @Override
    public void tappVisibilityChanged() {
        // Without an event name the page is told "onLeave".
        tappVisibilityChanged("onLeave");
    }

    @SuppressWarnings("unchecked")
    @Override
    public void tappVisibilityChanged(String event) {
        IValueCallback callback = getCallback(ChaynsWebViewCallback.ON_TAPP_VISIBILITY_CHANGED);
        if (callback != null) {
            callback.callback(event);
        }
    }

    @Override
    public void checkAccessTokenChange() {
        IValueCallback callback = getCallback(ChaynsWebViewCallback.ACCESS_TOKEN_CHANGE);
        if (callback != null) {
            // A token change carries no value; the callback gets null.
            callback.callback(null);
        }
    }

    // --- the web view and its host ---

    /** Loads the URL (a call result as {@code javascript:…}) on the main thread. */
    @Override
    public void loadUrl(String url) {
        if (m_webView == null || url == null) {
            return;
        }
        // WebView must be used on the main thread. Loading directly when already there keeps the
        // call synchronous; from other threads the loads run in the order they were posted.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            m_webView.loadUrl(url);
        } else {
            m_mainHandler.post(() -> m_webView.loadUrl(url));
        }
    }

    @SuppressLint({"JavascriptInterface", "AddJavascriptInterface"})
    @Override
    public void addJavascriptInterface(Object object, String name) {
        m_webView.addJavascriptInterface(object, name);
    }

    @Override
    public Activity getActivity() {
        return m_activity;
    }

    /** The tab that the web view is tagged with, else the one it was built for. */
    @Override
    public Tab getTab() {
        // A tag set later, for example by the swipe-to-refresh wrapper, wins over the tab given to
        // the constructor.
        Object tag = getTag();
        return tag instanceof Tab ? (Tab) tag : m_tab;
    }

    @Override
    public Object getTag() {
        return m_webView != null ? m_webView.getTag() : null;
    }

    @Override
    public void post(Runnable runnable) {
        if (m_webView != null) {
            m_webView.post(runnable);
        }
    }

    @Override
    public int getBackgroundColor() {
        return m_webView.getBackgroundColor();
    }

    @Override
    public void setBackgroundColor(int color) {
        m_webView.setBackgroundColor(color);
    }

    @Override
    public int getOverScrollMode() {
        return m_webView.getOverScrollMode();
    }

    @Override
    public void setOverScrollMode(int mode) {
        m_webView.setOverScrollMode(mode);
    }

    @Override
    public void setKeepScreenOn(boolean keepScreenOn) {
        // Posted so the flag is changed on the view's thread whatever thread the page's call
        // arrived on.
        m_webView.post(() -> m_webView.setKeepScreenOn(keepScreenOn));
    }

    @Override
    public void injectChaynsCodeAPI() {
        m_webView.injectChaynsCodeAPI();
    }

    @Override
    public synchronized void addErrorListener(String tab, IValueCallback<AddErrorListenerCall.AddErrorListenerCallResponse> callback) {
        m_errorListeners.put(tab, callback);
    }

    /** Hands a JavaScript error of the page to the error listeners that pages registered. */
    public void onJavascriptError(String message, String source, int line) {
        ArrayList<IValueCallback<AddErrorListenerCall.AddErrorListenerCallResponse>> listeners;
        synchronized (this) {
            // The listeners are copied under the lock and called outside it, so a listener may add
            // or remove listeners without changing the list being iterated.
            listeners = new ArrayList<>(m_errorListeners.values());
        }
        for (IValueCallback<AddErrorListenerCall.AddErrorListenerCallResponse> listener : listeners) {
            listener.callback(new AddErrorListenerCall.AddErrorListenerCallResponse(message, source, line));
        }
    }

    /**
     * Arms the watchdog: unless the page sets it again within the options' timeout, the
     * {@link ChaynsWebViewCallback#WATCHDOG} callback fires. Null disarms it.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void setWatchDog(WatchdogCall.WatchDogOptions options) {
        // Any pending watchdog is cancelled first, so at most one is queued. Setting it again
        // restarts the countdown.
        if (m_watchDog != null) {
            m_mainHandler.removeCallbacks(m_watchDog);
            m_watchDog = null;
        }
        if (options == null) {
            return;
        }
        m_watchDog = () -> {
            IValueCallback callback = getCallback(ChaynsWebViewCallback.WATCHDOG);
            if (callback != null) {
                callback.callback(null);
            }
        };
        // postDelayed takes milliseconds, so the timeout is read as milliseconds. The callback
        // then fires on the main thread.
        m_mainHandler.postDelayed(m_watchDog, options.getTimeout());
    }

    @Override
    public synchronized void setTappActionCallback(Callback<Map<String, Object>> callback) {
        m_tappActionCallback = callback;
    }

    public synchronized Callback<Map<String, Object>> getTappActionCallback() {
        return m_tappActionCallback;
    }

    /** Has the host redraw its menu (the caption button). */
    @Override
    public void initNewURLTabCaptionButton(String iconCode, Callback<Void> callback) {
        if (m_activity != null) {
            // invalidateOptionsMenu has to run on the UI thread, and the page's call may come from
            // another one.
            m_activity.runOnUiThread(m_activity::invalidateOptionsMenu);
        }
    }

    @Override
    public void showFabButton(String label, int iconCodeValue, String iconCodeKey, String color, String textColor,
                              UpdateFloatingActionButtonCall.Progress progress, UpdateFloatingActionButtonCall.FAB_POSITION position,
                              int value, Runnable onClick, String idx) {
        if (m_fab == null) {
            return;
        }
        m_fab.post(() -> {
            if (!TextUtils.isEmpty(color)) {
                try {
                    // Color.parseColor accepts forms like "#RRGGBB", "#AARRGGBB" or a colour name,
                    // and throws IllegalArgumentException for anything else.
                    m_fab.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(color)));
                } catch (IllegalArgumentException e) {
                    // keep the theme's colour
                }
            }
            m_fab.setContentDescription(label);
            m_fab.setOnClickListener(v -> onClick.run());
            m_fab.setVisibility(View.VISIBLE);
            if (m_callBridge != null) {
                // Negative, so the button is lifted by the margin the fragment reports above the
                // bottom.
                m_fab.setTranslationY(-m_callBridge.getFABMargin());
            }
        });
    }

    @Override
    public void hideFabButton() {
        if (m_fab != null) {
            m_fab.post(() -> {
                // The click listener is dropped so a hidden button no longer holds or triggers the
                // page's action.
                m_fab.setOnClickListener(null);
                m_fab.setVisibility(View.GONE);
            });
        }
    }

    // --- login ---

    @Override
    public CallbackManager getFacebookCallbackManager() {
        // Created lazily and then reused, so a login result is delivered to the same manager that
        // started the login.
        if (m_facebookCallbackManager == null) {
            m_facebookCallbackManager = CallbackManager.Factory.create();
        }
        return m_facebookCallbackManager;
    }

    @Override
    public ArrayList<String> getFBPermissions() {
        return m_fbPermissions;
    }

    @Override
    public void setFBPermissions(ArrayList<String> permissions) {
        // Null becomes an empty list, so getFBPermissions never returns null.
        m_fbPermissions = permissions != null ? permissions : new ArrayList<>();
    }

    @Override
    public void setTobitLoginExtraParams(String extraParams) {
    }

    // --- live location ---

    @Override
    public synchronized boolean isGPSScanning() {
        return m_locationListener != null;
    }

    @SuppressWarnings("unchecked")
    @SuppressLint("MissingPermission")
    @Override
    public void startLiveGeoLocation() {
        // Stopping first leaves at most one listener registered; a second start replaces the
        // first.
        stopLiveGeoLocation();
        LocationManager locationManager = m_activity != null ? (LocationManager) m_activity.getSystemService(Context.LOCATION_SERVICE) : null;
        if (locationManager == null) {
            return;
        }
        LocationListener listener = location -> {
            IValueCallback callback = getCallback(ChaynsWebViewCallback.GEO_LOCATION);
            if (callback != null) {
                callback.callback(new RequestGeoLocationCall.GeoLocation(location.getLatitude(), location.getLongitude(), location.getSpeed()));
            }
        };
        try {
            // A minimum time and distance of 0 deliver every GPS fix, on the main looper. The
            // listener is stored only after registration succeeded, so isGPSScanning stays false
            // on failure.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, listener, Looper.getMainLooper());
            synchronized (this) {
                m_locationListener = listener;
            }
        } catch (SecurityException | IllegalArgumentException e) {
            // Thrown without location permission (SecurityException) or when the GPS provider is
            // missing (IllegalArgumentException). No listener is kept then.
            com.renrivo.utilities.logger.Log.w(TAG, "startLiveGeoLocation: " + e.getMessage());
        }
    }

    @Override
    public void stopLiveGeoLocation() {
        LocationListener listener;
        synchronized (this) {
            // The listener is taken and cleared under the lock, so two concurrent stops remove it
            // only once.
            listener = m_locationListener;
            m_locationListener = null;
        }
        if (listener != null && m_activity != null) {
            LocationManager locationManager = (LocationManager) m_activity.getSystemService(Context.LOCATION_SERVICE);
            if (locationManager != null) {
                locationManager.removeUpdates(listener);
            }
        }
    }

    // --- BLE scan ---

    @SuppressWarnings("unchecked")
    @SuppressLint("MissingPermission")
    @Override
    public void enableBluetoothScan(boolean enable) {
        BluetoothManager bluetoothManager = m_activity != null ? (BluetoothManager) m_activity.getSystemService(Context.BLUETOOTH_SERVICE) : null;
        BluetoothAdapter adapter = bluetoothManager != null ? bluetoothManager.getAdapter() : null;
        // The scanner is null when Bluetooth is off or absent. A running scan then cannot be
        // stopped here, but its callback is still dropped.
        BluetoothLeScanner scanner = adapter != null && adapter.isEnabled() ? adapter.getBluetoothLeScanner() : null;
        ScanCallback running;
        synchronized (this) {
            // The running scan is taken out first, so enabling again restarts the scan with a
            // single callback.
            running = m_bleScanCallback;
            m_bleScanCallback = null;
        }
        try {
            if (running != null && scanner != null) {
                scanner.stopScan(running);
            }
            // Disabling, or having no scanner, ends here with no scan stored.
            if (!enable || scanner == null) {
                return;
            }
            ScanCallback scanCallback = new ScanCallback() {
                @Override
                public void onScanResult(int callbackType, ScanResult result) {
                    IValueCallback callback = getCallback(ChaynsWebViewCallback.BLUETOOTH);
                    if (callback != null) {
                        // Each result goes to the page as it arrives, on the thread the scanner
                        // calls back on.
                        callback.callback(result);
                    }
                }
            };
            scanner.startScan(scanCallback);
            synchronized (this) {
                // Stored only once startScan returned, so a failed start leaves no callback to
                // stop later.
                m_bleScanCallback = scanCallback;
            }
        } catch (SecurityException e) {
            // Thrown when the app lacks the Bluetooth permission the scan needs.
            com.renrivo.utilities.logger.Log.w(TAG, "enableBluetoothScan: " + e.getMessage());
        }
    }

    // --- uploads ---

    @Override
    public void setIsChoosePicture(boolean choosePicture) {
    }

    @Override
    public UploadImageCall.Options getImageOptions() {
        return m_imageOptions;
    }

    @Override
    public void setImageOptions(UploadImageCall.Options options) {
        m_imageOptions = options;
    }

    @Override
    public String getFileUploadServerUrl() {
        return m_fileUploadServerUrl;
    }

    @Override
    public void setFileUploadServerUrl(String url) {
        m_fileUploadServerUrl = url;
    }

    // --- NFC ---

    @Override
    public String getNFCSilentDisconnectCallback() {
        return m_nfcSilentDisconnectCallback;
    }

    @Override
    public void setNFCSilentDisconnectCallback(String callback) {
        m_nfcSilentDisconnectCallback = callback;
    }

    @Override
    public Bundle getNFCRecognitionInterval() {
        return m_nfcRecognitionInterval;
    }

    @Override
    public Bundle getNFCRecognitionVibrate() {
        return m_nfcRecognitionVibrate;
    }

    @Override
    public void setNFCRecognitionInterval(Bundle interval) {
        m_nfcRecognitionInterval = interval;
    }

    @Override
    public void setNFCRecognitionVibrate(Bundle vibrate) {
        m_nfcRecognitionVibrate = vibrate;
    }

    @Override
    public synchronized void setSpeechToTextCallback(IValueCallback<ArrayList<String>> callback) {
        m_speechToTextCallback = callback;
    }

    @Override
    public synchronized IValueCallback<ArrayList<String>> getSpeechToTextCallback() {
        return m_speechToTextCallback;
    }
}

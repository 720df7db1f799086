package com.Renrivo.android.slitte.web;

import android.app.Activity;
import android.os.Bundle;

import com.Renrivo.android.chayns.calls.action.general.AddErrorListenerCall;
import com.Renrivo.android.chayns.calls.action.general.UpdateFloatingActionButtonCall;
import com.Renrivo.android.chayns.calls.action.general.UploadImageCall;
import com.Renrivo.android.chayns.calls.action.general.WatchdogCall;
import com.Renrivo.android.chayns.calls.data.Callback;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;
import com.facebook.CallbackManager;

import java.util.ArrayList;
import java.util.Map;

/**
 * The web-view side of the call bridge: what the call factories and the hosting screens need from
 * one web view. Results of calls reach the page through {@link #loadUrl(String)} with a
 * {@code javascript:} URL; callbacks that a page registers for later events are kept under a
 * {@link ChaynsWebViewCallback} key.
 */
public interface IChaynsWebView {

    /** Marks the host that shows ad containers next to the web views. */
    interface AdContainerListener {
    }

    /** Lets the fragment that holds a web view tell where its floating action button sits. */
    interface CallBridge {
        int getFABMargin();
    }

    // --- registered callbacks ---

    boolean hasCallback(ChaynsWebViewCallback key);

    IValueCallback getCallback(ChaynsWebViewCallback key);

    <T> void setCallback(ChaynsWebViewCallback key, IValueCallback<T> callback);

    void removeCallback(ChaynsWebViewCallback key);

    void removeCallbacks();

    /** Tells the page that the tapp was left (the web view goes away). */
    void tappVisibilityChanged();

    /** Tells the page a visibility event, e.g. "onFocus" or "onLeave". */
    void tappVisibilityChanged(String event);

    /** Fires the access-token-change callback, if the page registered one. */
    void checkAccessTokenChange();

    // --- the web view and its host ---

    void loadUrl(String url);

    /** Exposes {@code object}'s {@code @JavascriptInterface} methods to the page under {@code name}. */
    void addJavascriptInterface(Object object, String name);

    Activity getActivity();

    Tab getTab();

    Object getTag();

    void post(Runnable runnable);

    int getBackgroundColor();

    void setBackgroundColor(int color);

    int getOverScrollMode();

    void setOverScrollMode(int mode);

    void setKeepScreenOn(boolean keepScreenOn);

    void injectChaynsCodeAPI();

    void addErrorListener(String tab, IValueCallback<AddErrorListenerCall.AddErrorListenerCallResponse> callback);

    void setWatchDog(WatchdogCall.WatchDogOptions options);

    void setTappActionCallback(Callback<Map<String, Object>> callback);

    void initNewURLTabCaptionButton(String iconCode, Callback<Void> callback);

    void showFabButton(String label, int iconCodeValue, String iconCodeKey, String color, String textColor,
                       UpdateFloatingActionButtonCall.Progress progress, UpdateFloatingActionButtonCall.FAB_POSITION position,
                       int value, Runnable onClick, String idx);

    void hideFabButton();

    // --- login ---

    CallbackManager getFacebookCallbackManager();

    ArrayList<String> getFBPermissions();

    void setFBPermissions(ArrayList<String> permissions);

    void setTobitLoginExtraParams(String extraParams);

    // --- state kept for the devices, uploads and NFC ---

    boolean isGPSScanning();

    /** Hands each new location of the device to the {@link ChaynsWebViewCallback#GEO_LOCATION} callback. */
    void startLiveGeoLocation();

    void stopLiveGeoLocation();

    /** Starts or stops the BLE scan whose results go to the {@link ChaynsWebViewCallback#BLUETOOTH} callback. */
    void enableBluetoothScan(boolean enable);

    void setIsChoosePicture(boolean choosePicture);

    UploadImageCall.Options getImageOptions();

    void setImageOptions(UploadImageCall.Options options);

    String getFileUploadServerUrl();

    void setFileUploadServerUrl(String url);

    String getNFCSilentDisconnectCallback();

    void setNFCSilentDisconnectCallback(String callback);

    Bundle getNFCRecognitionInterval();

    Bundle getNFCRecognitionVibrate();

    void setNFCRecognitionInterval(Bundle interval);

    void setNFCRecognitionVibrate(Bundle vibrate);

    /** Takes the recognised phrases of the next speech input (null when it was cancelled). */
    void setSpeechToTextCallback(IValueCallback<ArrayList<String>> callback);

    IValueCallback<ArrayList<String>> getSpeechToTextCallback();
}

package com.Renrivo.android.chayns.calls.factories;

import com.Renrivo.android.chayns.calls.action.general.AddErrorListenerCall;
import com.Renrivo.android.chayns.calls.action.general.OnTappVisibilityChanged;
import com.Renrivo.android.chayns.calls.action.general.SetActionCallbackCall;
import com.Renrivo.android.chayns.calls.action.general.WatchdogCall;
import com.Renrivo.android.chayns.calls.data.Callback;

import java.util.Map;

/**
 * Operations on the tapp's own web view: look, listeners, watchdog and messages.
 */
public interface TappFactory {
    void registerTappVisibilityChange(Callback<OnTappVisibilityChanged.TappEvent> callback);

    int getWebViewBackgroundColor();

    int getWebViewScrollMode();

    /**
     * The colour is an int, like the one getWebViewBackgroundColor returns.
     */
    void setWebViewBackgroundColor(int color);

    void setWebViewOverScrollMode(int mode);

    void registerJSErroListener(String tab, Callback<AddErrorListenerCall.AddErrorListenerCallResponse> callback);

    void setWatchDog(WatchdogCall.WatchDogOptions options);

    void sendTappMessage(Object content);

    void setTappActionCallback(Callback<Map<String, Object>> callback);

    /**
     * Unlike setTappActionCallback, this registers the callback for one action type.
     */
    void setActionCallback(Callback<Map<String, Object>> callback, SetActionCallbackCall.ActionTypes type);

    void registerDesignSettingsChanged(Callback<Object> callback);

    /**
     * A Boolean, so null may be passed as well as true or false.
     */
    void setLocationSettings(Boolean enableQrScanner);
}

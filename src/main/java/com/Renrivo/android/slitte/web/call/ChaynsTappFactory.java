/*
 * Gives the web view its tapp-level hooks: visibility events, background color and over-scroll
 * mode, JavaScript error listeners, a kiosk watchdog, design-setting changes and the sliding QR
 * scanner switch. Most registrations park the caller's callback in a keyed slot on the web view,
 * and the web view fires the slot later. Visibility changes are turned from raw event text into
 * TappEvent values, and only changes are reported, which needs state kept between calls. Setters
 * that change the view are posted to the view's own queue, while getters read the current values
 * directly.
 */
package com.Renrivo.android.slitte.web.call;

import com.Renrivo.android.chayns.calls.action.general.AddErrorListenerCall;
import com.Renrivo.android.chayns.calls.action.general.OnTappVisibilityChanged;
import com.Renrivo.android.chayns.calls.action.general.SetActionCallbackCall;
import com.Renrivo.android.chayns.calls.action.general.WatchdogCall;
import com.Renrivo.android.chayns.calls.data.Callback;
import com.Renrivo.android.chayns.calls.factories.TappFactory;
import com.Renrivo.android.slitte.KioskTappActivity;
import com.Renrivo.android.slitte.SlitteActivity;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;
import com.Renrivo.android.slitte.web.ChaynsWebViewCallback;
import com.Renrivo.android.slitte.web.IChaynsWebView;

import java.util.Map;

public class ChaynsTappFactory implements TappFactory {
  private IChaynsWebView webView;
  /**
   * Last TappEvent reported to the visibility callback; null until the first event, so the first
   * event is always reported.
   */
  private OnTappVisibilityChanged.TappEvent currentTappStatus = null;

  public ChaynsTappFactory(IChaynsWebView webView) {
    this.webView = webView;
  }

  @Override
  public void registerTappVisibilityChange(final Callback<OnTappVisibilityChanged.TappEvent> callback) {

    webView.setCallback(ChaynsWebViewCallback.ON_TAPP_VISIBILITY_CHANGED, (IValueCallback<String>) data -> {
      // The raw event text is checked by substring: "onLoad" together with "onFocus" means
      // ON_REFRESH, "onFocus" alone means ON_SHOW, and anything else means ON_HIDE. For example,
      // "onLoad onFocus" then "onFocus" then "onFocus" reports ON_REFRESH and ON_SHOW, and the
      // third event is dropped as unchanged.
      if (data == null) return;
      OnTappVisibilityChanged.TappEvent newTappStatus = OnTappVisibilityChanged.TappEvent.ON_HIDE;
      if (data.contains("onLoad") && data.contains("onFocus")) {
        newTappStatus = OnTappVisibilityChanged.TappEvent.ON_REFRESH;
      } else if (data.contains("onFocus")) {
        newTappStatus = OnTappVisibilityChanged.TappEvent.ON_SHOW;
      }
      if (currentTappStatus != newTappStatus) {
        callback.callback(newTappStatus);
        currentTappStatus = newTappStatus;
      }
    });
  }

  /**
   * Get the web view background color.
   *
   * @return the web view background color.
   */
  @Override
  public int getWebViewBackgroundColor() {
    return webView.getBackgroundColor();
  }

  /**
   * Get the web view scroll mode.
   *
   * @return the web view scroll mode.
   */
  @Override
  public int getWebViewScrollMode() {
    return webView.getOverScrollMode();
  }

  @Override
  public void setWebViewBackgroundColor(final int color) {
    // The change is posted to the view's queue rather than applied directly, so callers on any
    // thread can use it; a getter called right after may still return the old color.
    webView.post(new Runnable() {
      @Override
      public void run() {
        webView.setBackgroundColor(color);
      }
    });
  }

  @Override
  public void setWebViewOverScrollMode(final int mode) {
    // Posted like the background color, so the new over-scroll mode is applied later on the view's
    // queue.
    webView.post(new Runnable() {
      @Override
      public void run() {
        webView.setOverScrollMode(mode);
      }
    });
  }

  @Override
  public void registerJSErroListener(String tab, final Callback<AddErrorListenerCall.AddErrorListenerCallResponse> callback) {
    webView.addErrorListener(tab, new IValueCallback<AddErrorListenerCall.AddErrorListenerCallResponse>() {
      @Override
      public void callback(AddErrorListenerCall.AddErrorListenerCallResponse callbackResponse) {
        callback.callback(callbackResponse);
      }
    });
  }

  @Override
  public void setWatchDog(final WatchdogCall.WatchDogOptions options) {
    // The watchdog is armed only in a KioskTappActivity; in any other host the options are
    // ignored.
    if (webView.getActivity() instanceof KioskTappActivity) {
      webView.setCallback(ChaynsWebViewCallback.WATCHDOG, new IValueCallback<Void>() {
        @Override
        public void callback(Void value) {
          webView.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
              // When the watchdog fires, the fallback URL is loaded, or the tab's own URL when
              // there is none; loading runs on the UI thread.
              webView.loadUrl(options.getFallbackUrl() != null ? options.getFallbackUrl() : webView.getTab().getUrl());
            }
          });

          // When isOngoing() is false, the watchdog is set again from inside its own callback.
          if (!options.isOngoing())
            webView.setWatchDog(options);
        }
      });
      // Registration order: the callback slot is filled before the watchdog is started, so a
      // firing watchdog always finds its handler.
      webView.setWatchDog(options);
    }
  }

  @Override
  public void sendTappMessage(Object content) {

  }

  @Override
  public void setTappActionCallback(Callback<Map<String, Object>> callback) {
    webView.setTappActionCallback(callback);
  }

  @Override
  public void setActionCallback(Callback<Map<String, Object>> callback, SetActionCallbackCall.ActionTypes type) {

  }

  @Override
  public void registerDesignSettingsChanged(Callback<Object> callback) {
    webView.setCallback(ChaynsWebViewCallback.DESIGN_SETTING_CHANGE, (IValueCallback) value -> {
      // Changes are passed on only in the chayns app and only to a non-null callback; elsewhere
      // they are dropped.
      if (SlitteApp.isChaynsApp() && callback != null)
        callback.callback(value);
    });
  }

  @Override
  public void setLocationSettings(Boolean enableQrScanner) {
    // In the chayns app the call does nothing; a null value or a host other than SlitteActivity
    // also leaves the setting unchanged.
    if (SlitteApp.isChaynsApp())
      return;
    if (enableQrScanner != null && webView.getActivity() instanceof SlitteActivity) {
      // The global flag is stored first, and it selects the scanner mode used later by
      // ChaynsQRCodeFactory.scanQRCode.
      SlitteApp.setEnableSlidingQrScanner(enableQrScanner);
      if (enableQrScanner) {
        ((SlitteActivity) webView.getActivity()).showSlidingQRScanner();
        // Enabling also shows the scanner and reinjects the code API into the page; disabling only
        // hides the scanner.
        webView.injectChaynsCodeAPI();
      } else {
        ((SlitteActivity) webView.getActivity()).hideSlidingQRScanner();
      }
    }
  }

}

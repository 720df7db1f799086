/*
 * Gives the web view its QR features: showing a code in BarcodeActivity, generating one as a
 * Base64 string, driving a scanner, and opening the pay-by-app card. Scanning runs either through
 * a sliding scanner owned by SlitteActivity or, when that is disabled, in a separate camera
 * activity that is closed through a broadcast. In both scan paths the caller's callback is parked
 * in the web view under QR_CODE_ADVANCED, and the scanner later delivers its result through that
 * slot. Scanner options travel to SlitteActivity in a Bundle.
 */
package com.Renrivo.android.slitte.web.call;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.Renrivo.android.barcode.core.BarcodeUtils;
import com.Renrivo.android.chayns.calls.action.general.GetQrScanConnectionCall;
import com.Renrivo.android.chayns.calls.action.general.QRScanCall;
import com.Renrivo.android.chayns.calls.action.general.SlidingQRScanCall;
import com.Renrivo.android.chayns.calls.data.Callback;
import com.Renrivo.android.chayns.calls.factories.QRCodeFactory;
import com.Renrivo.android.slitte.BarcodeActivity;
import com.Renrivo.android.slitte.PayByAppCardActivity;
import com.Renrivo.android.slitte.SlitteActivity;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.manager.AccountManager;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;
import com.Renrivo.android.slitte.web.ChaynsWebViewCallback;
import com.Renrivo.android.slitte.web.IChaynsWebView;

public class ChaynsQRCodeFactory implements QRCodeFactory {
  /**
   * Action of the broadcast sent on cancel when the sliding scanner is disabled, so the separate
   * camera activity can close itself.
   */
  private static final String BROADCAST_FINISH_ACTIVITY =
      "BROADCAST_FINISH_CAMERA_ACTIVITY";

  /**
   * The web view whose activity hosts the scanner and whose callback slot receives scan results.
   */
  private IChaynsWebView webView;

  public ChaynsQRCodeFactory(IChaynsWebView webView) {
    this.webView = webView;
  }

  @Override public void showQRCode(String content) {

    // The intent is built with the application context but started from the web view's activity,
    // so getActivity() must be non-null here.
    Intent intent = new Intent(SlitteApp.getAppContext(), BarcodeActivity.class);
    intent.putExtra(BarcodeActivity.INTENT_QR_CODE_DATA, content);
    webView.getActivity().startActivity(intent);
  }

  @Override public void detectQRCode(Callback<QRScanCall.QRScanCallResponse> callback,
                                     String code) {

  }

  @Override public void generateQRCode(String content, Callback<String> callback) {
    // Answers synchronously with a 512 by 512 code encoded as Base64.
    callback.callback(BarcodeUtils.createQRCodeBase64(content, 512, 512));
  }

  @Override public void hiddenQRScan(boolean disableFlash, QRScanCall.CameraType type,
                                     Callback<String> callback) {

  }

  @Override
  public void slidingScanQRCode(SlidingQRScanCall.CameraType cameraType, Callback<QRScanCall.QRScanCallResponse> callback, boolean confirm, boolean captureImage) {}

  @Override public void scanQRCode(QRScanCall.CameraType cameraType,
                                   final Callback<QRScanCall.QRScanCallResponse> callback,
                                   int timeout, boolean cancel, boolean enableFlashToggle, boolean enableCameraSwitch, final String dialogTitle, String dialogSubtitle, boolean ccAnimation, boolean geoLocation, boolean showInput, String searchFieldHint, QRScanCall.CodeType type) {
    // A cancel only closes the scanner, in whichever mode is active, and returns without
    // registering a callback or opening anything.
    if (cancel) {
      if (!SlitteApp.isEnableSlidingQrScanner()) {
        webView.getActivity().sendBroadcast(new Intent(BROADCAST_FINISH_ACTIVITY));
      } else if (webView.getActivity() instanceof SlitteActivity) {
        ((SlitteActivity) webView.getActivity()).closeSlidingQRScanner();
      }

      return;
    }
    // In sliding mode the scanner is registered and opened at once; this only happens in a
    // SlitteActivity, but the callback is registered either way.
    if (SlitteApp.isEnableSlidingQrScanner()) {
      webView.setCallback(ChaynsWebViewCallback.QR_CODE_ADVANCED,
          (IValueCallback<QRScanCall.QRScanCallResponse>)
              callback::callback);
      Bundle bundle = new Bundle();
      // Camera type ordinal 2 sets the front-camera flag; any other type leaves the key out of the
      // bundle.
      if (cameraType.ordinal() == 2) {
        bundle.putBoolean("INTENT_EXTRA_FRONT_CAMERA", true);
      }
      if (geoLocation) {
        bundle.putBoolean("INTENT_EXTRA_GEOLOCATION", true);
      }
      if (webView.getActivity() instanceof SlitteActivity) {
        ((SlitteActivity) webView.getActivity()).registerSlidingQRScanner(bundle);
        ((SlitteActivity) webView.getActivity()).openSlidingQRScanner(type);
      }
    } else {
      // The scanner is shown first, and the rest runs 200 ms later so it can attach. The delayed
      // part checks the type again and opens nothing if the activity is not a SlitteActivity by then.
      if (webView.getActivity() instanceof SlitteActivity)
        ((SlitteActivity) webView.getActivity()).showSlidingQRScanner();
      // Handler() binds to the calling thread's looper, so this branch must run on a thread that
      // has one, normally the main thread.
      new Handler()
          .postDelayed(() -> {
            webView.setCallback(ChaynsWebViewCallback.QR_CODE_ADVANCED,
                (IValueCallback<QRScanCall.QRScanCallResponse>) callback::callback);
            Bundle bundle = new Bundle();
            if (cameraType.ordinal() == 2) {
              bundle.putBoolean("INTENT_EXTRA_FRONT_CAMERA", true);
            }
            if (geoLocation) {
              bundle.putBoolean("INTENT_EXTRA_GEOLOCATION", true);
            }
            if (webView.getActivity() instanceof SlitteActivity) {
              ((SlitteActivity) webView.getActivity()).registerSlidingQRScanner(bundle);
              ((SlitteActivity) webView.getActivity()).openSlidingQRScanner(type);
            }
          }, 200);
    }
  }

  @Override
  public void checkConnectedQrCodeScanner(Callback<GetQrScanConnectionCall.ExternalQRScannerConnectedResponse> callback) {

  }

  @Override public void showOPMQRCode() {
    // Three guards, each returning silently: a logged-in user, a hosting activity, and a private
    // account. Only when all pass is the card activity opened, with action INTENT_PBA_CREATE.
    if (!LoginManager.getInstance().isLoggedIn()) {
      return;
    }
    if (webView.getActivity() == null) {
      return;
    }
    if (AccountManager.getInstance().getAccount(AccountManager.ACCOUNT_TYPE.PRIVATE) == null) {
      return;
    }

    Intent intent = new Intent(webView.getActivity(), PayByAppCardActivity.class);
    intent.setAction("INTENT_PBA_CREATE");
    webView.getActivity().startActivity(intent);
  }

  @Override
  public void openSlidingQRScanner(boolean close) {
    // Only a SlitteActivity host reacts; close chooses between closing and opening the sliding
    // scanner.
    if (webView.getActivity() instanceof SlitteActivity) {
      if (close) {
        ((SlitteActivity) webView.getActivity()).closeSlidingQRScanner();
      } else {
        ((SlitteActivity) webView.getActivity()).openSlidingQRScanner();
      }
    }
  }
}

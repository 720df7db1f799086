/*
 * Connects a web view's UI requests to the Android activity that hosts it. Most methods fetch
 * webView.getActivity() and act according to its runtime type: SlitteActivity,
 * BaseFragmentWebActivity, BaseFragmentActivity, IntercomThreadActivity or TobitLoginActivity. A
 * request that has no matching type is dropped without error or callback. Event subscriptions are
 * stored on the web view under a ChaynsWebViewCallback key, and an unregister call or a null
 * callback removes them. Permission checks go through PermissionManager, and their results reach
 * the caller asynchronously through the Callback that was passed in.
 */
package com.Renrivo.android.slitte.web.call;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;

import com.Renrivo.android.chayns.api.models.Tapp;
import com.Renrivo.android.chayns.calls.action.general.GetRadioInfoCall;
import com.Renrivo.android.chayns.calls.action.general.OrientationListenerCall;
import com.Renrivo.android.chayns.calls.action.general.PlayPromotionCall;
import com.Renrivo.android.chayns.calls.action.general.RequestPermissionCall;
import com.Renrivo.android.chayns.calls.action.general.SetBottomTappsCall;
import com.Renrivo.android.chayns.calls.action.general.SetCurrentPromotionSettingsCall;
import com.Renrivo.android.chayns.calls.action.general.UpdateFloatingActionButtonCall;
import com.Renrivo.android.chayns.calls.data.Callback;
import com.Renrivo.android.chayns.calls.data.Intercom.IntercomHeader;
import com.Renrivo.android.chayns.calls.factories.UIFactory;
import com.Renrivo.android.slitte.BaseFragmentActivity;
import com.Renrivo.android.slitte.BaseFragmentWebActivity;
import com.Renrivo.android.slitte.IntercomThreadActivity;
import com.Renrivo.android.slitte.SlitteActivity;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.TobitLoginActivity;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.manager.PermissionManager;
import com.Renrivo.android.slitte.manager.ScreenBlinkManager;
import com.Renrivo.android.slitte.manager.SettingsManager;
import com.Renrivo.android.slitte.service.AudioStreamService;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;
import com.Renrivo.android.slitte.web.ChaynsWebViewCallback;
import com.Renrivo.android.slitte.web.IChaynsWebView;
import com.renrivo.utilities.logger.Log;

import java.util.ArrayList;

/**
 * Holds no state of its own beyond the web view and its WebviewType, both fixed at construction,
 * so each call reads the current activity afresh.
 */
public class ChaynsUIFactory implements UIFactory {
    private static final String TAG = ChaynsUIFactory.class.getSimpleName();

    /**
     * Passed only to SlitteActivity's pull-to-refresh methods, so that activity can tell which of
     * its web views a call is for.
     */
    private WebviewType webviewType;
    private IChaynsWebView webView;

    public ChaynsUIFactory(IChaynsWebView webView, WebviewType webviewType) {
        this.webView = webView;
        this.webviewType = webviewType;
    }

    @Override
    public void onBackButtonPressed() {
        // Back handling touches the activity, so it is posted to the UI thread. TobitLoginActivity
        // gets its own onBackPressedCall instead of the default onBackPressed.
        webView.getActivity()
               .runOnUiThread(() -> {
                   if (!(webView.getActivity() instanceof TobitLoginActivity)) {
                       webView.getActivity()
                              .onBackPressed();
                   } else {
                       ((TobitLoginActivity) webView.getActivity()).onBackPressedCall();
                   }
               });
    }

    @Override
    public void disableSwipeBackGesture(final Callback<Void> callback, boolean disable) {
        // While disabled, every back-navigation event the web view raises under this key is turned
        // into callback(null), and the event's value is dropped. Passing false removes the
        // handler, whatever callback is given.
        if (disable) {
            webView.setCallback(ChaynsWebViewCallback.DISABLE_BACK_NAVIGATION, value -> {
                callback.callback(null);
            });
        } else {
            webView.removeCallback(ChaynsWebViewCallback.DISABLE_BACK_NAVIGATION);
        }
    }

    @Override
    public void registerBackButtonClick(final Callback<Void> callback) {
        // Stays registered until unregisterBackButtonClick removes the same key.
        webView.setCallback(ChaynsWebViewCallback.BACK_BUTTON, value -> {
            callback.callback(null);
        });
    }

    @Override
    public void registerRefreshRequest(final Callback<Void> callback) {

        // A null callback is the way to unsubscribe, so this method both registers and
        // unregisters.
        if (callback == null) {
            webView.removeCallback(ChaynsWebViewCallback.REFRESH_REQUESTED);
        } else {
            webView.setCallback(ChaynsWebViewCallback.REFRESH_REQUESTED, value -> {
                callback.callback(null);
            });
        }

    }

    @Override
    public void forceRerenderWebview() {
        // Runs on the UI thread. Activities other than SlitteActivity and BaseFragmentWebActivity
        // are not asked to re-render.
        webView.getActivity()
               .runOnUiThread(() -> {
                   Activity activity = webView.getActivity();
                   if (activity instanceof SlitteActivity) {
                       ((SlitteActivity) activity).forceRerenderWebview();
                   } else if (activity instanceof BaseFragmentWebActivity) {
                       ((BaseFragmentWebActivity) activity).forceRerenderWebview();
                   }
               });
    }

    @Override
    public void unregisterBackButtonClick() {
        webView.removeCallback(ChaynsWebViewCallback.BACK_BUTTON);
    }

    @Override
    public void enablePTR(boolean enabled) {
        System.out.println("Calling enablePTR: " + enabled + ", webviewType: " + webviewType);

        // Only SlitteActivity receives webviewType. The other two activities keep a single
        // pull-to-refresh switch.
        if (webView.getActivity() instanceof SlitteActivity) {
            ((SlitteActivity) webView.getActivity()).pullToRefresh(enabled, webviewType);
        } else if (webView.getActivity() instanceof BaseFragmentWebActivity) {
            ((BaseFragmentWebActivity) webView.getActivity()).pulltoRefresh(enabled);
        } else if (webView.getActivity() instanceof IntercomThreadActivity) {
            ((IntercomThreadActivity) webView.getActivity()).pullToRefresh(enabled);
        }
    }

    @Override
    public boolean isPTREnabled() {

        // Any other activity, including IntercomThreadActivity, reports false here even after
        // enablePTR(true).
        if (webView.getActivity() instanceof SlitteActivity) {
            return ((SlitteActivity) webView.getActivity()).isPTREnabled(webviewType);
        } else if (webView.getActivity() instanceof BaseFragmentWebActivity) {
            return ((BaseFragmentWebActivity) webView.getActivity()).isPTREnabled();
        }

        return false;
    }

    @Override
    public void showWaitCursor(boolean enabled, Long timeout, String msg) {
        // timeout and msg matter only when enabled is true. Activities that are not
        // BaseFragmentActivity ignore the call entirely.
        if (webView.getActivity() instanceof BaseFragmentActivity) {
            if (enabled) {
                ((BaseFragmentActivity) webView.getActivity()).showWaitCursor(timeout, msg);
            } else {
                ((BaseFragmentActivity) webView.getActivity()).hideWaitCursor();
            }
        }
    }

    @Override
    public void showCaptionButton(String iconCode, Callback<Void> callback) {
        // Passing a non-null icon code and callback shows the button. hideCaptionButton uses the
        // same method with nulls.
        webView.initNewURLTabCaptionButton(iconCode, callback);
    }

    @Override
    public void hideCaptionButton() {
        // Passing null for both icon code and callback is what removes the caption button.
        webView.initNewURLTabCaptionButton(null, null);
    }

    @Override
    public void setScreenOrientation(int orientation) {

        // The value is handed to the activity as is, so it must be one of the ActivityInfo
        // screen-orientation constants.
        webView.getActivity()
               .setRequestedOrientation(orientation);
    }

    @Override
    public int getScreenOrientation() {
        return webView.getActivity()
                      .getRequestedOrientation();
    }

    @Override
    public int getSavedScreenOrientation() {
        // Reads an app-wide value kept in SlitteApp, independent of the orientation the current
        // activity requested. A saved value survives activity changes only because it lives there.
        return SlitteApp.getCurrentScreenOrientation();
    }

    @Override
    public void saveScreenOrientation(int orientation) {
        SlitteApp.setCurrentScreenOrientation(orientation);
    }

    @Override
    public void toggleTitleImage(boolean visible) {
        if (webView.getActivity() instanceof SlitteActivity) {
            // The flag is also written to the tab, inverted. For example, visible=false calls
            // toggleTitleImage(false) and then setHideTitleImage(true), so the tab remembers the
            // state for later use.
            SlitteActivity activity = (SlitteActivity) webView.getActivity();
            activity.toggleTitleImage(visible);
            webView.getTab()
                   .setHideTitleImage(!visible);
        }
    }

    @Override
    public void showFABButton(String label,
                              int iconCodeValue,
                              String iconCodeKey,
                              String color,
                              String textColor,
                              UpdateFloatingActionButtonCall.Progress progress,
                              UpdateFloatingActionButtonCall.FAB_POSITION position,
                              int value,
                              final Callback<Void> callback,
                              String idx) {

        // The web view takes a no-argument click action, so the Void callback is wrapped as
        // callback.callback(null). The callback is only dereferenced when the button is clicked.
        webView.showFabButton(label,
                              iconCodeValue,
                              iconCodeKey,
                              color,
                              textColor,
                              progress,
                              position,
                              value,
                              () -> callback.callback(null),
                              idx);
    }

    @Override
    public void hideFABButton() {
        webView.hideFabButton();
    }

    @Override
    public void setKeepScreenOn(final boolean enabled) {
        // A Handler built with no arguments binds to the calling thread's Looper, so the calling
        // thread must have one. The change lands 2000 ms later, and calls made in quick succession
        // are applied in the order they were posted.
        new Handler().postDelayed(() -> webView.setKeepScreenOn(enabled), 2000);
    }

    @Override
    public void showInteractionIndicator(int color,
                                         int progress,
                                         boolean animated,
                                         String title,
                                         String description,
                                         Callback<Void> onClick) {
    }

    @Override
    public void hideInteractionIndicator() {
    }

    @Override
    public void showAppInfo() {
        // Opens the system app-details screen for this app's own package, built as a "package:"
        // URI. Only SlitteActivity may do this.
        if (webView.getActivity() instanceof SlitteActivity) {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package",
                                    webView.getActivity()
                                           .getPackageName(),
                                    null);
            intent.setData(uri);
            webView.getActivity()
                   .startActivity(intent);
        }
    }

    @Override
    public void geoLocationRequest(final boolean showAppInfo, final Callback<Boolean> callback) {


        // Outside SlitteActivity the method returns without invoking the callback, so the caller
        // receives no answer at all.
        if (!(webView.getActivity() instanceof SlitteActivity)) {
            return;
        }

        // On denial, the callback reports false. The app info screen is opened only when the
        // permission is marked never-show-again and showAppInfo is true.
        PermissionManager.checkPermission(webView.getActivity(),
                                          PermissionManager.PERMISSIONS.LOCATION,
                                          (success) -> {
                                              // The callback may run after showAppInfo has already
                                              // started the settings screen.
                                              if (success) {
                                                  callback.callback(true);
                                              } else {
                                                  if (PermissionManager.isGeoNeverShowAgain() && showAppInfo) {
                                                      showAppInfo();
                                                  }
                                                  callback.callback(false);
                                              }
                                          });
    }

    @Override
    public void storageRequest(final boolean showAppInfo, final Callback<Integer> callback) {

        // As with location, a non-SlitteActivity host returns silently and the callback is never
        // called.
        if (!(webView.getActivity() instanceof SlitteActivity)) {
            return;
        }

        // 1: granted, 2: denied, 3: denied and no rationale is shown anymore
        PermissionManager.checkPermission(webView.getActivity(), PermissionManager.PERMISSIONS.STORAGE, new IValueCallback<Boolean>() {
            @Override
            public void callback(Boolean success) {
                if (success) {
                    callback.callback(1);
                } else {
                    // shouldShowRequestPermissionRationale returns true when a permission was
                    // denied and may still be asked for again. Either permission being in that
                    // state gives result 2.
                    boolean readGranted = ActivityCompat.shouldShowRequestPermissionRationale(webView.getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE);
                    boolean writeGranted = ActivityCompat.shouldShowRequestPermissionRationale(webView.getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);

                    if (readGranted || writeGranted) {
                        callback.callback(2);
                    } else {
                        callback.callback(3);
                    }

                    // Unlike geoLocationRequest, the app info screen opens for both denial results
                    // whenever showAppInfo is true. This happens after the result has been
                    // delivered.
                    if (showAppInfo){
                        showAppInfo();
                    }
                }
            }
        });
    }

    @Override
    public void registerSetAdminSwitch(final Callback<Integer> callback) {
        // A null callback unsubscribes from admin-switch events.
        if (callback == null) {
            webView.removeCallback(ChaynsWebViewCallback.ADMIN_SWITCH);
        } else {
            // The method reference is cast so setCallback receives an IValueCallback<Integer>, and
            // each Integer value is passed straight through.
            webView.setCallback(ChaynsWebViewCallback.ADMIN_SWITCH, (IValueCallback<Integer>) callback::callback);
        }
    }

    @Override
    public void requestPermission(RequestPermissionCall.PERMISSIONS permission,
                                  final Callback<Boolean> callback) {
        // Calls from other activities are ignored and get no callback.
        if (!(webView.getActivity() instanceof SlitteActivity)) {
            return;
        }

        // The RequestPermissionCall permission enum is passed unchanged to PermissionManager,
        // which decides how to ask for it.
        PermissionManager.checkPermission(webView.getActivity(), permission, callback::callback);
    }

    @Override
    public void startInternalActivity(int activity) {
        if (webView.getActivity() instanceof SlitteActivity) {
            // The int is taken as an ordinal of SlitteActivity.ACTIVITIES, so reordering that enum
            // changes which activity a number opens. A value outside 0..length-1 throws
            // ArrayIndexOutOfBoundsException. The launch goes through the static SlitteActivity
            // instance, not the cast activity.
            SlitteActivity.ACTIVITIES val = SlitteActivity.ACTIVITIES.values()[activity];
            SlitteActivity.getInstance()
                          .startInternalActivity(val);
        }
    }

    @Override
    public void startScreenBlinker(boolean start, ArrayList<Integer> colors, int flashCount, String sequence, Callback<Object> callback) {
        // Any exception is caught and logged. The callback handed to ScreenBlinkManager then may
        // never be called, and the caller is not told about the error.
        try {
            // Screen blinking happens only in the chayns app and only in SlitteActivity. Every
            // other case returns without a callback.
            if (SlitteApp.isChaynsApp()) {
                if (webView.getActivity() instanceof SlitteActivity) {
                    SlitteActivity mSlitteActivity = (SlitteActivity) webView.getActivity();
                    if (mSlitteActivity == null) {
                        Log.w(TAG, "startScreenBlinker, slitteActivity is null");
                        return;
                    }
                    ScreenBlinkManager screenBlinkManager = mSlitteActivity.getScreenBlinkManager();
                    if (screenBlinkManager == null) {
                        Log.w(TAG, "startScreenBlinker, screenBlinkManager is null");
                        return;
                    }
                    screenBlinkManager.startScreenBlinker(start, colors, flashCount, sequence, callback);
                } else {
                    Log.w(TAG, "startScreenBlinker, webview activity is not slitteActivity");
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e, "startScreenBlinker error");
        }
    }

    @Override
    public void playPromotion(String promotionTapps,
                              boolean infinite,
                              boolean priority,
                              boolean highPriority,
                              Callback<PlayPromotionCall.PlayPromotionRetValue> callback) {

    }

    @Override
    public void removeOldPromotion(Callback<Void> callback) {
    }

    @Override
    public void setCurrentPromotionSettings(String id,
                                            SetCurrentPromotionSettingsCall.PromotionAnimation animation,
                                            ArrayList<SetCurrentPromotionSettingsCall.PromotionItem> items,
                                            Boolean oldPromotion,
                                            Callback<SetCurrentPromotionSettingsCall.PromotionRetValue> callback) {
    }

    @Override
    public void getRadioInfo(final Callback<GetRadioInfoCall.GetRadioInfoRetValue> callback) {
        // The callback is registered before the source check, so it stays subscribed to later
        // radio-info changes even when the check below reports an error.
        webView.setCallback(ChaynsWebViewCallback.RADIO_INFO_CHANGED, (IValueCallback<GetRadioInfoCall.GetRadioInfoRetValue>) callback::callback);

        // A stream URL is considered present if either the stored preference or SettingsManager
        // has one. Only when both are null is error code 1 returned at once.
        if (Preferences.getPreference(SlitteApp.getAppContext(), "PREF_PLAYBACK_CONTROL_STREAMURL", null) == null &&
            SettingsManager.getINSTANCE()
                           .getStreamURL() == null) {
            callback.callback(new GetRadioInfoCall.GetRadioInfoRetValue(null, 1, "no radio source"));
            return;
        }

        // The service is started with a "RADIO_INFO" action and the extra value "info". No result
        // comes back here, so in this branch the callback registered above is the only path for an
        // answer.
        Intent stickyIntent = new Intent(webView.getActivity(), AudioStreamService.class).setAction("com.Renrivo.android.slitte.RADIO_INFO")
                                                                                         .putExtra("INTENT_EXTRA_STREAM_URL", "info");
        webView.getActivity()
               .startService(stickyIntent);
    }

    /**
     * Each constant carries an int equal to its declaration order: MAIN_WEBVIEW is 0 and
     * CHAYNSLOCATION_WEBVIEW is 1.
     */
    public enum WebviewType {
        MAIN_WEBVIEW(0),
        CHAYNSLOCATION_WEBVIEW(1);

        private int type;

        WebviewType(int wvType) {
            this.type = wvType;
        }

        public int getType() {
            return type;
        }
    }

    @Override
    public void setDisplayBrightness(Integer brightness) {
    }

    @Override
    public void showTutorial(final Long time, final Boolean showText) {
        // A call with both arguments null changes nothing. When both are set, each setting is
        // applied on its own.
        if (time == null && showText == null) {
            return;
        }
        // Only the chayns app with a SlitteActivity host shows the tutorial. Any other case
        // returns quietly.
        if (!SlitteApp.isChaynsApp()) {
            return;
        }
        final Activity activity = webView.getActivity();
        if (!(activity instanceof SlitteActivity)) {
            return;
        }

        SlitteActivity slitteActivity = (SlitteActivity) activity;
        if (showText != null) {
            // Both setters receive true as their second argument.
            slitteActivity.setShowNoSitesView(showText, true);
        }
        if (time != null) {
            slitteActivity.setQrScannerBounceInterval(time, true);
        }
    }

    @Override
    public void orientationListener(int samplingRate, boolean live,final Callback<OrientationListenerCall.OrientationInfo> callback) {
        // The sampling rate, live flag and callback are forwarded unchanged. Other activities
        // never call the callback.
        if (webView.getActivity() instanceof SlitteActivity){
            ((SlitteActivity) webView.getActivity()).orientationListener(samplingRate,live,callback);
        }
    }

    @Override
    public void setSettingsRadio(int volumeUpSteps, int volumeUpInitStep, int volumeDownSteps, String stationName, float maxSpeed, int accSpeed, int accLimit) {
    }

    @Override
    public void setBottomTapps(ArrayList<Tapp> tapps, int selectedTappId, SetBottomTappsCall.IconStyle iconStyle) {
        // The bottom navigation exists only in SlitteActivity, so other hosts ignore the tapp
        // list.
        if (webView.getActivity() instanceof SlitteActivity) {
            ((SlitteActivity) webView.getActivity()).setBottomNavigationItems(tapps, selectedTappId, iconStyle);
        }
    }

    @Override
    public void openSettingsActivity(final Callback<Boolean> callback) {
        if (webView.getActivity() instanceof SlitteActivity) {
            // Ordinal 0 of ACTIVITIES is taken as the settings screen, so this relies on that
            // enum's order. The callback reports true as soon as the launch is requested, and is
            // not called at all outside SlitteActivity.
            SlitteActivity.ACTIVITIES activity = SlitteActivity.ACTIVITIES.values()[0];
            SlitteActivity.getInstance()
                          .startInternalActivity(activity);
            callback.callback(true);
        }
    }

    @Override
    public void openCommunicationActivity(String viewId,
                                          String url,
                                          IntercomHeader intercomHeader,
                                          boolean showShadow,
                                          String onViewChanged,
                                          String onBackClick,
                                          Callback<Object> callback,
                                          String customContent) {

        // The bundle is built the same way for both hosts. Its keys are string literals, apart
        // from VIEW_ID, which comes from IntercomThreadActivity.
        final Bundle bundle = new Bundle();
        bundle.putString(IntercomThreadActivity.VIEW_ID, viewId);
        bundle.putString("VIEW_URL", url);
        bundle.putParcelable("INTERCOM_HEADER", intercomHeader);
        bundle.putBoolean("SHADOW_VISIBLE", showShadow);
        bundle.putString("ON_VIEW_CHANGE", onViewChanged);
        bundle.putString("ON_BACK", onBackClick);
        // The tapp icon always comes from the current web view's tab, not from the customContent
        // argument.
        bundle.putString("TAPP_ICON", webView.getTab()
                                             .getIcon());
        // From SlitteActivity a new intercom screen is started, and it receives the callback.
        if (webView.getActivity() instanceof SlitteActivity) {
            SlitteActivity.getInstance()
                          .startIntercomActivity(bundle, callback);
        } else if (webView.getActivity() instanceof IntercomThreadActivity) {
            // Inside an existing IntercomThreadActivity a fragment is added instead. The web
            // view's tag goes along only when it is a Tab, and the callback is not passed on in
            // this branch.
            Object tag = webView.getTag();
            if (tag instanceof Tab) {
                bundle.putParcelable("WV_TAG", (Tab) tag);
            }
            IntercomThreadActivity.getInstance()
                                  .addFragment(bundle);
        }
    }

    @Override
    public void enableOfflineSnackbar(boolean enabled) {
    }
}

/*
 * Main activity that decides what each back press does, reacts to event-bus messages and shows a
 * daily check-in dialog. A back press is offered in turn to page-level back locks, the QR service
 * and scanner, the web dialog, the more-tabs panel, the location site view, the navigation manager
 * and finally the lastTapps history, and the first handler that consumes it ends the search.
 * Tab-change events that arrive while m_activityPaused is set are only flagged in m_tappsChanged
 * and replayed from onPostResume. The check-in dialog runs in two steps: showCheckinDialog applies
 * a 6 o'clock-per-day cutoff and asks checkPlacesCheckinVisibilty, which checks login, permission
 * and distance to the place, before the dialog is shown.
 */
package com.Renrivo.android.slitte;

import android.content.Intent;
import android.hardware.SensorEventListener;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.View;
import androidx.fragment.app.Fragment;
import com.Renrivo.android.chayns.calls.action.general.AuthProvidersLoginCall;
import com.Renrivo.android.chayns.calls.action.general.UploadImageCall;
import com.Renrivo.android.chayns.calls.data.AuthLoginResponse;
import com.Renrivo.android.colors.ColorManager;
import com.Renrivo.android.helpers.ClientVersionChecker;
import com.Renrivo.android.helpers.GPSManager;
import com.Renrivo.android.helpers.StaticMethods;
import com.Renrivo.android.interfaces.IClientVersionChecker;
import com.Renrivo.android.slitte.components.CustomBottomNavigationView;
import com.Renrivo.android.slitte.components.MoreBottomTabs;
import com.Renrivo.android.slitte.data.model.AppModeSettings;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.events.OnAppleLoggedInEvent;
import com.Renrivo.android.slitte.events.OnBackPressedEvent;
import com.Renrivo.android.slitte.events.OnInstaLoggedInEvent;
import com.Renrivo.android.slitte.events.OnPaypalLoggedInEvent;
import com.Renrivo.android.slitte.events.OnSelectTapEvent;
import com.Renrivo.android.slitte.events.OnStopDataTransferEvent;
import com.Renrivo.android.slitte.events.OnSubTappChanged;
import com.Renrivo.android.slitte.events.OnUpdateCompleteEvent;
import com.Renrivo.android.slitte.fragments.NewURLFragment;
import com.Renrivo.android.slitte.fragments.base.BaseListFragment;
import com.Renrivo.android.slitte.fragments.base.OnTappScrollInterface;
import com.Renrivo.android.slitte.manager.DialogManager;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.manager.PermissionManager;
import com.Renrivo.android.slitte.manager.SettingsManager;
import com.Renrivo.android.slitte.manager.TabManager;
import com.Renrivo.android.slitte.navigation.BaseNavigationManager;
import com.Renrivo.android.slitte.network.SlitteDataConnector;
import com.Renrivo.android.slitte.network.events.OnTabsChangedEvent;
import com.Renrivo.android.slitte.nlevellist.NLevelAdapter;
import com.Renrivo.android.slitte.qrscanner.QrBubbleService;
import com.Renrivo.android.slitte.service.AudioStreamService;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.slitte.web.ChaynsLocationWebView;
import com.Renrivo.android.slitte.web.ChaynsWebView;
import com.Renrivo.android.slitte.web.ChaynsWebViewCallback;
import com.Renrivo.android.slitte.web.IChaynsWebView;
import com.Renrivo.android.slitte.web.WebDialog;
import com.Renrivo.android.utils.thread.TaskExecutor;
import com.squareup.otto.Subscribe;
import com.renrivo.utilities.logger.Log;
import java.util.ArrayList;

/**
 * Implements IClientVersionChecker so that versionCheck can hand this activity to
 * ClientVersionChecker as its listener.
 */
public class SlitteActivity extends BaseFragmentActivity implements IClientVersionChecker, BaseNavigationManager.OnPageChanged,
        OnTappScrollInterface, BaseFragmentActivity.IActivityResult, NLevelAdapter.IActivityInfo, IChaynsWebView.AdContainerListener, SensorEventListener {

    /**
     * Id of the first tapp, shared statically. closeChaynsSiteView and showHideChaynsSiteView pass
     * it to the navigation manager, and onBackPressed compares the current tapp against it. It
     * starts at 0, the same id that onBackPressed treats as an empty history.
     */
    public static int firstTappId = 0;
    static final String TAG = SlitteActivity.class.getName();
    /**
     * Starts null, but onPostResume and onSlitteDataDownloadComplete post delayed work through it,
     * so it has to be assigned before either runs.
     */
    public Handler m_handler = null;
    // Manager
    public BaseNavigationManager m_navigationManager = null;
    /**
     * A pending tapp selection that onPostResume replays whenever it is non-null.
     */
    public OnSelectTapEvent m_outStandingTappSelectEvent;
    /**
     * While true, onTabsChangedEvent only records the change in m_tappsChanged instead of
     * processing it.
     */
    public boolean m_activityPaused = false;
    public NLevelAdapter nListViewAdapter = null;
    CustomBottomNavigationView customBottomNavigationView;
    /**
     * Starts as User, which is the only mode in which showCheckinDialog can offer the dialog.
     */
    private Globals.eUserModes m_userMode = Globals.eUserModes.User;
    /**
     * Set to true when the location permission reason dialog for check-in is shown.
     */
    private boolean m_permissionLocationDialogShowing;
    /**
     * If either flag is set, a back press closes the sliding QR scanner and does nothing else.
     */
    private boolean isShowSlidingQRScanner, isShowSlidingQRScannerGyro;
    /**
     * Stack of selected tapp ids used for back navigation. With [0, 5, 9], back removes 9 and
     * selects 5; with [4] or [0], back exits.
     */
    private ArrayList<Integer> lastTapps;
    /**
     * Set when a tab change arrives during pause, and cleared in onPostResume once the replay has
     * been scheduled.
     */
    private boolean m_tappsChanged;
    /**
     * This and chaynsSiteMainColor together colour the status bar when the site view is shown; if
     * either is null, the bar is left unchanged.
     */
    private ColorManager.MODE chaynsSiteColorMode;
    private String chaynsSiteMainColor;
    private MoreBottomTabs moreBottomTabs;
    private QrBubbleService qrBubbleService;
    /**
     * Back presses are forwarded to qrBubbleService only while this is true and the service
     * reference is non-null.
     */
    private boolean mQrServiceBounded;

    @Subscribe
    public void onInstaLoginDone(OnInstaLoggedInEvent event) {
        // The login outcome is taken from the event's canceled flag: Canceled or Successful is
        // stored together with the access code and a fixed redirect URI, and the result goes to
        // LoginManager.
        AuthLoginResponse authLoginResponse = new AuthLoginResponse(AuthProvidersLoginCall.AuthProvider.Instagram, null);
        authLoginResponse.setAuthorizationCode(event.getAccessCode());
        authLoginResponse.setRedirectURI("https://login.vendor.example/redirect/v3/index.html");
        authLoginResponse.setLoginState(event.getCanceled() ? AuthProvidersLoginCall.LoginStates.Canceled.getValue() : AuthProvidersLoginCall.LoginStates.Successful.getValue());
        LoginManager.getInstance().login(authLoginResponse);
    }


    @Subscribe
    public void onPaypalLoginDone(OnPaypalLoggedInEvent event) {
        // Same flow as the Instagram handler, but built for the Paypal provider.
        AuthLoginResponse authLoginResponse = new AuthLoginResponse(AuthProvidersLoginCall.AuthProvider.Paypal, null);
        authLoginResponse.setAuthorizationCode(event.getAccessCode());
        authLoginResponse.setRedirectURI("https://login.vendor.example/redirect/v3/index.html");
        authLoginResponse.setLoginState(event.getCanceled() ? AuthProvidersLoginCall.LoginStates.Canceled.getValue() : AuthProvidersLoginCall.LoginStates.Successful.getValue());
        LoginManager.getInstance().login(authLoginResponse);
    }


    @Subscribe
    public void onAppleLoginDone(OnAppleLoggedInEvent event) {
        AuthLoginResponse authLoginResponse = new AuthLoginResponse(AuthProvidersLoginCall.AuthProvider.Apple, null);
        authLoginResponse.setAuthorizationCode(event.getAccessCode());
        // The Apple provider uses a different redirect URI from the Instagram and Paypal handlers.
        authLoginResponse.setRedirectURI("https://auth.vendor.example/v2/redirect/apple");
        authLoginResponse.setLoginState(event.getCanceled() ? AuthProvidersLoginCall.LoginStates.Canceled.getValue() : AuthProvidersLoginCall.LoginStates.Successful.getValue());
        LoginManager.getInstance().login(authLoginResponse);
    }

    public void closeChaynsSiteView() {
        // Only acts when isChaynsApp is true. The work is posted to the UI thread, and each view
        // is null-checked because the method may run before the views exist.
        if (SlitteApp.isChaynsApp())
            runOnUI(() -> {
                if (customBottomNavigationView != null) {
                    // Resets the bottom navigation to its first entry before the location view for
                    // firstTappId is closed.
                    customBottomNavigationView.setSelectionIndex(0);
                }
                if (m_navigationManager != null) {
                    m_navigationManager.closeChaynsLocation(firstTappId);
                }
            });
    }

    @Override
    public void onBackPressed() {
        Log.v(TAG, "onBackPressed");

        // Disable back navigation
        if (m_navigationManager.getCurrentFragment() instanceof NewURLFragment) {

            ChaynsWebView currentFrameWebView = ((NewURLFragment) m_navigationManager.getCurrentFragment()).getWebView();

            // If the page registered a DISABLE_BACK_NAVIGATION callback, the press goes to that
            // callback with null and nothing else runs.
            if (currentFrameWebView != null && currentFrameWebView.getChaynsCalls().hasCallback(ChaynsWebViewCallback.DISABLE_BACK_NAVIGATION)) {
                currentFrameWebView.getChaynsCalls().
                        getCallback(ChaynsWebViewCallback.DISABLE_BACK_NAVIGATION).callback(null);
                return;
            }
        }

        if (m_navigationManager.getChaynsLocationFragment() != null) {

            // Same lock check for the location fragment's web view. It runs after the
            // current-fragment check, so a lock on the current page is honoured first.
            ChaynsLocationWebView currentFrameWebView = m_navigationManager.getChaynsLocationFragment().getWebView();
            if (currentFrameWebView != null && currentFrameWebView.getChaynsCalls().hasCallback(ChaynsWebViewCallback.DISABLE_BACK_NAVIGATION)) {
                currentFrameWebView.getChaynsCalls().
                        getCallback(ChaynsWebViewCallback.DISABLE_BACK_NAVIGATION).callback(null);
                return;

            }
        }
        // handle back navigation while qr code service is showing at main tab
        if (mQrServiceBounded && qrBubbleService != null) {
            // The QR service is notified, but there is no return here, so the checks below still
            // run for the same press.
            qrBubbleService.onBackPressed();
        }
        // hide sliding qr scanner
        if (isShowSlidingQRScanner || isShowSlidingQRScannerGyro) {
            // Closing the scanner consumes the press.
            closeSlidingQRScanner();
            return;
        }

        if (WebDialog.getInstance().isWebDialogIsShown()) {
            try {
                // With the web dialog open, the press is delivered as an OnBackPressedEvent
                // instead of navigating. It is consumed even if posting throws.
                EventBus.getInstance().post(new OnBackPressedEvent());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }

        if (moreBottomTabs != null && moreBottomTabs.getVisibility() == View.VISIBLE) {
            // An open more-tabs panel is hidden instead of navigating.
            hideMoreTabsView();
            return;
        }

        if (m_navigationManager.getChaynsLocationFragment() != null) {
            ChaynsLocationWebView webViewAnchor = m_navigationManager.getChaynsLocationFragment().getWebView();
            if (isChaynsSiteViewVisible() && webViewAnchor != null) {
                boolean isSmartClientShowing = isSmartClientVisible();
                // The site view's own web history is tried first; tryGoBack is told whether the
                // smart client is showing.
                if (webViewAnchor.tryGoBack(isSmartClientShowing))
                    return;

                if (SlitteApp.isChaynsApp()) {
                    // When the smart client is showing in the chayns app, nothing in this block
                    // consumes the press, so it continues on to the navigation manager below.
                    if (!isSmartClientShowing) {
                        // if the first main tab is not selected, select it
                        if (TabManager.getINSTANCE().getTapp(TabManager.getINSTANCE().getCurrentTappId()).getTappID() != firstTappId) {
                            // A tapp other than the first is switched to the first one before the
                            // site view is closed.
                            selectFirstTapp();
                        }
                        closeChaynsSiteView();
                        return;
                    }
                } else {
                    exit();
                }
            }
        }

        // The navigation manager gets the press before the lastTapps history is used.
        if (!m_navigationManager.onBackPressed()) {
            // If First Tab is selected call exit
            int count = lastTapps.size();
            // A history holding only id 0 counts as empty, so the press exits the app.
            if (count == 1 && lastTapps.get(0) == 0)
                count = 0;

            if (count > 1) {

                try {
                    // Only the top entry is removed; the entry being selected becomes the new top.
                    // The smart client is reselected with false so that it is not pushed onto the
                    // history a second time.
                    Integer tappId = lastTapps.get(lastTapps.size() - 2);
                    lastTapps.remove(lastTapps.size() - 1);

                    if (tappId == getSmartClientTappId())
                        selectSmartClient(false);
                    else
                        onSelectTabEvent(new OnSelectTapEvent(tappId, null, OnSelectTapEvent.TapEventType.TAPPID, false, false, true));

                } catch (Exception e) {
                }
            } else {
                // Reached with zero or one history entry, for example [4].
                exit();
            }
        }
    }

    public boolean isSmartClientVisible() {
        // Visible means the site view is shown and the last selected tapp matches the id read from
        // resources.
        return isChaynsSiteViewVisible() && m_navigationManager.getLastSelectedTappId() == getSmartClientTappId();
    }

    public int getSmartClientTappId() {
        // The id comes from the integer resource R.integer.david3_tappid rather than from tab
        // data.
        return getResources().getInteger(R.integer.david3_tappid);
    }


    public void selectSmartClient() {
        selectSmartClient(true);
    }

    public void selectSmartClient(boolean activateBackNavigationHistory) {
        // Does nothing if the smart client is already visible, so repeated calls neither reopen it
        // nor push duplicate history entries.
        if (!isSmartClientVisible()) {

            if (isShowSlidingQRScanner()) {
                closeSlidingQRScanner();
            }

            openDavid3Location();

            int smartClientTappId = getSmartClientTappId();
            // onBackPressed passes false here, so popping the history does not push the id back
            // on.
            if (activateBackNavigationHistory)
                lastTapps.add(smartClientTappId);

            TabManager.getINSTANCE().setCurrentTappId(smartClientTappId);
            customBottomNavigationView.selectTapp(smartClientTappId);
        }
    }

    public void showHideChaynsSiteView(boolean show) {
        // The location fragment is always tied to firstTappId here. The status bar is recoloured
        // only when showing, on API 23 or higher, and only when both stored colour values are set;
        // the text is switched to its dark variant exactly when the mode is DARK.
        m_navigationManager.showHideChaynsLocationFragment(firstTappId, show);

        if (show && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (chaynsSiteColorMode != null && chaynsSiteMainColor != null) {
                SlitteApp.setStatusBarColor(this, getTappBackground(chaynsSiteColorMode, chaynsSiteMainColor));
                SlitteApp.setStatusBarTextColor(this, chaynsSiteColorMode != null && chaynsSiteColorMode == ColorManager.MODE.DARK);
            }
        }
    }


    /**
     * exit the current app
     */
    private void exit() {
        Log.v(TAG, "exit");
        // OnStopDataTransferEvent is posted before the task moves to the back. The activity is not
        // finished; the app is only flagged as coming from background.
        EventBus.getInstance().post(new OnStopDataTransferEvent());
        moveTaskToBack(true);
        SlitteApp.setAppFromBackground(true);
        if (SlitteApp.isPlayStream()) {
            // A playing stream is stopped by sending the STOP_STREAM action to AudioStreamService,
            // with "stop" in place of a stream URL.
            Intent stopIntent = new Intent(SlitteActivity.this, AudioStreamService.class);
            stopIntent.setAction("com.Renrivo.android.slitte.STOP_STREAM");
            stopIntent.putExtra("INTENT_EXTRA_STREAM_URL", "stop");
            startService(stopIntent);
        }
    }

    @Subscribe
    public void onSubTappChangedEvent(OnSubTappChanged event) {
        // A sub-tapp change reuses the tab-change handling, with an OnTabsChangedEvent built with
        // true.
        onTabsChangedEvent(new OnTabsChangedEvent(true));
    }

    @Subscribe
    public void onTabsChangedEvent(OnTabsChangedEvent e) {
        Log.v(TAG, "onTabsChangedEvent");
        // Falls die Activity aktuell pausiert ist (z.B. weil das Smartphone im Sperr-Modus ist)
        // wird das Event gesammelt und beim nächsten onResume verarbeitet
        if (m_activityPaused) {
            m_tappsChanged = true;
            return;
        }
        if (SlitteApp.isChaynsApp()) {
            // Only the chayns app processes tab changes. The task runs on AsyncTask's thread pool,
            // so it can overlap other tasks. onPostResume replays with a null event, so
            // TabsChangedTask is handed null in that case.
            new TabsChangedTask(e).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        if (m_outStandingTappSelectEvent != null) {
            // Replays the selection that is pending on every resume.
            onSelectTabEvent(m_outStandingTappSelectEvent);
        }

        if (m_tappsChanged) {
            // The deferred tab change runs 500 ms after resume, and the flag is cleared right away
            // so that only one replay is queued.
            m_handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onTabsChangedEvent(null);
                }
            }, 500);
            m_tappsChanged = false;
        }

        AppModeSettings appModeSettings = SlitteApp.getAppModeSettings();
        // Kiosk mode starts only for a positive tapp id that is enabled and known to TabManager.
        // It is checked on every resume, so each resume starts KioskTappActivity again.
        if (appModeSettings.getTappId() > 0 && appModeSettings.isEnabled()) {

            Tab tapp = TabManager.getINSTANCE().getTapp(appModeSettings.getTappId());
            if (tapp != null) {
                Intent tappActivity = new Intent(this, KioskTappActivity.class);
                // Both flags are cleared on the Tab object held by TabManager before it is put
                // into the intent.
                tapp.setInjectHeader(false);
                tapp.setUrlLoaded(false);
                tappActivity.putExtra("INTENT_EXTRA_TAPP", tapp);
                startActivity(tappActivity);
            }
        }
    }

    @Subscribe
    public void onSlitteDataDownloadComplete(final OnUpdateCompleteEvent e) {
        Log.v(TAG, "onSlitteDataDownloadComplete");
        // updateFooter is forced onto the UI thread because this handler touches views.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateFooter();
            }
        });

        switch (e.getDataType()) {
            default:
                break;
        }
        // The check-in dialog is attempted 200 ms later, and only if the app is still in the
        // foreground by then.
        m_handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (SlitteApp.isActivityInForeground())
                    showCheckinDialog();
            }
        }, 200);
    }

    private String getCurrentTabName() {
        // Returns null when there is no adapter, "0" when the current tapp id has no entry, and
        // otherwise the tapp's name.
        if (nListViewAdapter != null) {
            NLevelAdapter.TappChooseResult result = nListViewAdapter.getTappByTappId(m_navigationManager.getCurrentTappId());
            return result != null && result.getTapp() != null ? result.getTapp().getName() : "0";
        }
        return null;
    }

    private void showCheckinDialog() {
        // A stored value of 0 means the dialog has never been shown, so it is always before the
        // cutoff.
        long lastCheckinDialogShowDate = Preferences.getPreference(SlitteApp.getAppContext(), "PREFERENCES_LAST_CHECKIN_DIALOG_SHOW", 0L);

        Time lastDayCheckin = new Time();
        lastDayCheckin.set(lastCheckinDialogShowDate);

        Time compareDate = new Time();
        compareDate.set(System.currentTimeMillis());
        // Wechseln um 6:00 Uhr
        compareDate.hour = 6;
        // Only the hour is replaced. At 14:30:15 the cutoff is therefore 06:30:15 the same day: a
        // dialog shown today at 05:00 is before it, one shown at 07:00 is not. At 03:00 the cutoff
        // lies later the same day, so a dialog shown at 23:00 the day before is still before it.
        compareDate.normalize(true);

        // Falls das letzte Checkin älter wie heute um 6 Uhr ist und checkin aktiv ist, muss der neue Dialog angezeigt werden
        if (lastDayCheckin.before(compareDate) && m_userMode == Globals.eUserModes.User && SettingsManager.getINSTANCE().getCheckInNotice() != null && !TextUtils.isEmpty(SettingsManager.getINSTANCE().getCheckInNotice())) {

            // The dialog needs User mode and a non-empty check-in notice, and it appears only when
            // the visibility check answers true.
            checkPlacesCheckinVisibilty(new IValueCallback<Boolean>() {

                @Override
                public void callback(Boolean visible) {
                    if (visible) {
                        // The time is stored before the dialog opens, so it will not open again
                        // until the next cutoff has passed.
                        Preferences.setPreference(SlitteApp.getAppContext(), "PREFERENCES_LAST_CHECKIN_DIALOG_SHOW", System.currentTimeMillis());
                        DialogManager.show(
                                SlitteActivity.this,
                                null,
                                SettingsManager.getINSTANCE().getCheckInNotice(),
                                "CheckIn",
                                new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        // The CheckIn button hands off to LoginManager with this
                                        // activity's callback manager.
                                        LoginManager.getInstance().checkIn(SlitteActivity.this, getCallbackManager());
                                    }
                                },
                                SlitteApp.getAppContext().getString(R.string.cancel),
                                null,
                                false);
                    }
                }
            });

        }
    }

    /**
     * Überprüft ob der Check In Dialog angezeigt werden muss oder nicht
     *
     * @param callback Callback
     */
    private void checkPlacesCheckinVisibilty(final IValueCallback<Boolean> callback) {
        // Each gate answers false early in turn: no Google API client connection, no FB access
        // token, a maximum distance of zero or less. A missing callback makes the method return
        // without doing anything.
        if (callback == null) return;
        if (!SlitteApp.isGoogleApiClientConnected()) {
            callback.callback(false);
            return;
        }

        String token = LoginManager.getInstance().getFBAccessToken();
        if (TextUtils.isEmpty(token)) {
            callback.callback(false);
            return;
        }

        // Uses its own timestamp, the last check-in, which is separate from the dialog-shown
        // timestamp and compared against the same kind of 6 o'clock cutoff.
        long lastCheckinDate = Preferences.getPreference(SlitteApp.getAppContext(), "PREFERENCES_LAST_CHECKIN_TIMESTAMP", 0L);
        Time lastDayCheckin = new Time();
        lastDayCheckin.set(lastCheckinDate);

        Time compareDate = new Time();
        compareDate.set(System.currentTimeMillis());
        // Wechseln um 6:00 Uhr
        compareDate.hour = 6;
        compareDate.normalize(true);

        // Falls das letzte Checkin älter wie heute um 6 Uhr ist, muss der neue Dialog angezeigt werden
        if (lastDayCheckin.before(compareDate)) {

            if (SettingsManager.getINSTANCE().getMaxCheckInDistance() <= 0) {
                callback.callback(false);
                return;
            }

            // The place is built from the latitude and longitude in the settings; only its
            // coordinates are used, for distanceTo.
            Location placeLocation = new Location("passive");
            placeLocation.setLatitude(SettingsManager.getINSTANCE().getLatitude());
            placeLocation.setLongitude(SettingsManager.getINSTANCE().getLongitude());

            // From API 23 on, a missing location permission first leads to a reason dialog, unless
            // the user switched that dialog off earlier.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !PermissionManager.PERMISSIONS.LOCATION.hasPermission()) {
                // Dialog fuer Location schon angezeigt worden ?
                boolean dialogEnabled = Preferences.getPreference(SlitteApp.getAppContext(), "PREF_PERMISSION_LOCATION_CHECKIN_DIALOG", true);
                if (dialogEnabled) {
                    m_permissionLocationDialogShowing = true;
                    DialogManager.showPermissionReasonDialog(SlitteActivity.this, R.string.STR_PERMISSION_DIALOG_LOCATION_CHECKIN, new IValueCallback<Integer>() {
                        @Override
                        public void callback(Integer value) {
                            // Only -1 and 1 are handled: -1 stores false so the reason dialog is
                            // never offered again, and 1 requests the permission. Any other value
                            // does nothing.
                            switch (value) {
                                case -1:
                                    Preferences.setPreference(SlitteApp.getAppContext(), "PREF_PERMISSION_LOCATION_CHECKIN_DIALOG", false);
                                    break;
                                case 1:
                                    PermissionManager.checkPermission(SlitteActivity.this, PermissionManager.PERMISSIONS.LOCATION, new IValueCallback<Boolean>() {
                                        @Override
                                        public void callback(Boolean value) {

                                            if (value) {

                                                try {
                                                    GPSManager.getINSTANCE().getLastLocation(location -> {
                                                        // A location carrying an error code answers false.
                                                        if (location.getErrorCode() != null) {
                                                            Log.v(TAG, "Keine Location verfügbar");
                                                            callback.callback(false);
                                                            return;
                                                        }

                                                        // distanceTo returns metres, so the maximum check-in
                                                        // distance is compared as metres. With a limit of
                                                        // 100, a distance of 80 answers true, while 150
                                                        // makes no call from this lambda.
                                                        double distance = location.distanceTo(placeLocation);

                                                        if (distance <= SettingsManager.getINSTANCE().getMaxCheckInDistance()) {
                                                            callback.callback(true);
                                                        }
                                                    });

                                                } catch (SecurityException e) {
                                                    e.printStackTrace();
                                                }
                                            } else {
                                                callback.callback(false);
                                            }
                                        }
                                    });
                                    break;
                            }
                        }
                    });
                }
            } else {
                // The same distance check, used when the permission is already granted or the
                // device is below API 23.
                GPSManager.getINSTANCE().getLastLocation(location -> {
                    if (location.getErrorCode() != null) {
                        Log.v(TAG, "Keine Location verfügbar");
                        callback.callback(false);
                        return;
                    }

                    double distance = location.distanceTo(placeLocation);

                    if (distance <= SettingsManager.getINSTANCE().getMaxCheckInDistance()) {
                        callback.callback(true);
                    }
                });
            }
        }
        callback.callback(false);
    }

    private void versionCheck() {
        Log.v(TAG, "versionCheck");
        // Runs off the UI thread. The version check needs a network connection, but the device
        // token is saved either way.
        TaskExecutor.executeAsynchronous(new Runnable() {

            @Override
            public void run() {
                if (StaticMethods.hasNetworkConnection(SlitteApp.getAppContext())) {
                    ClientVersionChecker clientVersionChecker = new ClientVersionChecker(SlitteActivity.this);
                    clientVersionChecker.checkVersion(SlitteApp.getAppContext());
                }
                SlitteDataConnector slitteDataConnector = new SlitteDataConnector();
                slitteDataConnector.saveDeviceToken();
            }
        });
    }

    public void recalculateViews() {
        // Dispatches on the UI thread to the current fragment when it is a NewURLFragment or a
        // BaseListFragment; any other fragment is ignored.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Fragment f = m_navigationManager.getCurrentFragment();
                if (f instanceof NewURLFragment) {
                    ((NewURLFragment) f).recalculateView();
                } else if (f instanceof BaseListFragment) {
                    ((BaseListFragment) f).recalculateView();
                }
            }
        });
    }

    @Override
    public UploadImageCall.Options getImageOptions() {
        // Image options come from the current page's web view. When no NewURLFragment with a web
        // view is showing, the method returns null.
        Fragment currentFragement = m_navigationManager.getCurrentFragment();
        if (currentFragement != null && currentFragement instanceof NewURLFragment) {
            NewURLFragment urlFragment = (NewURLFragment) currentFragement;
            if (urlFragment.getWebView() != null) {
                return urlFragment.getWebView().getChaynsCalls().getImageOptions();
            }
        }
        return null;
    }

}

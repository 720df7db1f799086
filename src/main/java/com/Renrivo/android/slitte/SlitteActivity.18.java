/*
 * Handles part of the main activity's work: it records tapp history, shows the no-sites view and
 * the QR scanner bounce for a given tapp, stores orientation listener settings, passes audio
 * stream status to the web view, and reacts to changes in the tab list. The no-sites flag and the
 * bounce interval are stored together with the tapp id they were set for, and the restore methods
 * are given a tapp id to compare against that stored id. A tab change runs as an AsyncTask. It
 * refreshes the managers off the main thread, then reloads the tabs on the activity that
 * getInstance returns, and falls back to firstTappId when no tab is left or the selected tapp has
 * vanished. Two more tasks check whether the app's own process is still in the foreground before
 * they stop audio or flag a reload. A nested WebChromeClient tracks html5 video fullscreen
 * requests through a flag that stays set for a short time after the video is hidden.
 */
package com.Renrivo.android.slitte;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.Renrivo.android.chayns.calls.action.general.GetRadioInfoCall.GetRadioInfoRetValue;
import com.Renrivo.android.chayns.calls.action.general.OrientationListenerCall.OrientationInfo;
import com.Renrivo.android.chayns.calls.data.Callback;
import com.Renrivo.android.interfaces.IClientVersionChecker;
import com.Renrivo.android.slitte.components.CustomBottomNavigationView;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.data.model.TabGroup;
import com.Renrivo.android.slitte.events.OnActionbarLogoChanged;
import com.Renrivo.android.slitte.events.OnAudioStreamStatusChangedEvent;
import com.Renrivo.android.slitte.events.OnSelectTapEvent;
import com.Renrivo.android.slitte.events.OnSelectTapEvent.TapEventType;
import com.Renrivo.android.slitte.events.OnShowPlayPauseButton;
import com.Renrivo.android.slitte.fragments.base.OnTappScrollInterface;
import com.Renrivo.android.slitte.manager.AppCacheManager;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.manager.SubTappManager;
import com.Renrivo.android.slitte.manager.TabManager;
import com.Renrivo.android.slitte.navigation.BaseNavigationManager;
import com.Renrivo.android.slitte.network.events.OnChaynsIDAreaUpdateEvent;
import com.Renrivo.android.slitte.network.events.OnTabsChangedEvent;
import com.Renrivo.android.slitte.nlevellist.NLevelAdapter;
import com.Renrivo.android.slitte.qrscanner.SlidePanel.SlidingUpPanelLayout;
import com.Renrivo.android.slitte.service.AppStartAudioService;
import com.Renrivo.android.slitte.service.AudioStreamService;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.web.ChaynsWebViewCallback;
import com.Renrivo.android.slitte.web.IChaynsWebView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.squareup.otto.Subscribe;
import com.renrivo.utilities.logger.Log;
import com.renrivo.utilities.logger.LogData;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Besides its own callbacks, the activity acts as a sensor listener, a scroll target for tapps, an
 * ad container listener and the navigation manager's page-change listener.
 */
public class SlitteActivity extends BaseFragmentActivity implements IClientVersionChecker, BaseNavigationManager.OnPageChanged, OnTappScrollInterface, BaseFragmentActivity.IActivityResult, NLevelAdapter.IActivityInfo, IChaynsWebView.AdContainerListener, SensorEventListener {

    static final String TAG = SlitteActivity.class.getName();

    /**
     * Static, so TabsChangedTask can reach it without an activity instance; it is the fallback
     * tapp selected whenever no tab remains or the active tapp has vanished.
     */
    public static int firstTappId;
    /**
     * Read by TabsChangedTask before and after its 200 ms delay, so tab reloads and selections are
     * skipped while the activity is paused.
     */
    public boolean m_activityPaused = false;
    /**
     * Used for the delayed login and screenshot steps and for the delayed selection after a tab
     * change, so it must be set before those paths run.
     */
    public Handler m_handler = null;

    private Globals.eUserModes m_userMode = Globals.eUserModes.User;
    public BaseNavigationManager m_navigationManager = null;

    private BottomNavigationView bottomNavigationView;
    CustomBottomNavigationView customBottomNavigationView;

    private ImageView ivChaynsLogo;

    /**
     * Tapp id that the current bounce interval was set for, written only by
     * setQrScannerBounceInterval with overrideOldValue true.
     */
    private int mQrScannerBounceTappId;
    private long mQrScannerBounceInterval;
    /**
     * Tapp id that the stored no-sites flag belongs to; it is filled in only while it is still -1,
     * so the first tapp that sets the flag keeps it.
     */
    private int mNotSitesViewTappId;
    private boolean mShowNoSitesView;


    /**
     * Tapp ids in the order they were selected, appended by addToHistory.
     */
    private ArrayList<Integer> lastTapps;
    private boolean liveOrientationInfo;
    private int orientationListenerSamplingRate;
    private Callback<OrientationInfo> orientationListenerCallback;
    /**
     * Acts only on the CreateScreenshots action. With both login extras present it waits 1000 ms,
     * opens a session with those credentials, and takes screenshots 10000 ms after that. If either
     * extra is missing it takes screenshots at once without logging in.
     */
    private void handleScreenShotIntent(@Nullable Intent intent)
    {
        if (intent == null)
            return;

        String action = intent.getAction();

        if (action == null)
            return;

        if (!action.equals("com.Renrivo.android.slitte.CreateScreenshots"))
            return;

        String loginAlias = null;
        String loginPassword = null;

        if (intent.hasExtra("login_alias"))
            loginAlias = intent.getStringExtra("login_alias");

        if (intent.hasExtra("login_password"))
            loginPassword = intent.getStringExtra("login_password");

        // The password is never written to the log; it shows as "***" when present and as null
        // when absent.
        Log.d(TAG, "Create Screenshots", new LogData()
                .add("alias", loginAlias)
                .add("password", loginPassword != null ? "***" : null));

        if (loginAlias != null && loginPassword != null)
        {
            // Copies into new locals because the lambda can capture only effectively final
            // variables, and the originals are reassigned above.
            String tmpAlias = loginAlias;
            String tmpPassword = loginPassword;

            m_handler.postDelayed(() -> {
                LoginManager.getInstance().openTobitSession(null, null, tmpAlias, tmpPassword);

                SlitteActivity slitteActivity = SlitteActivity.this;
                m_handler.postDelayed(slitteActivity::takeScreenshots, 10000);
            }, 1000);
        }
        else
        {
            takeScreenshots();
        }
    }

    /**
     * Entries that come from the history itself are ignored, so going back does not push the same
     * tapp again. A tapp id unknown to TabManager is not recorded.
     */
    public void addToHistory(final OnSelectTapEvent event) {
        if (event.isSelectFromHistory())
            return;

        final int currentTappId = event.getTappID();
        Tab tab = TabManager.getINSTANCE().getTapp(currentTappId);
        if (tab != null) {
            String tappUrl = tab.getUrl();
            if (!(TextUtils.isEmpty(tappUrl) || !tappUrl.toLowerCase().contains("skiponbackhistory=1"))) {
                // tapps marked to skip the back history are not recorded
                return;
            }

            lastTapps.add(currentTappId);
        }
    }

    public void toggleTitleImage(boolean isHide) {
    }

    public boolean getShowNoSitesView() {
        return mShowNoSitesView;
    }

    /**
     * Restores the stored no-sites view state when the tapp it was set for is shown, otherwise hides the view.
     *
     * @param currentTappId Tapp id of the updated tab.
     */
    public void restoreShowNoSitesView(int currentTappId) {
        // The stored flag is reapplied only for the tapp it was set for; any other tapp hides the
        // view. Passing false leaves the stored flag and tapp id untouched.
        if (currentTappId == mNotSitesViewTappId)
            setShowNoSitesView(getShowNoSitesView(), false);
        else
            setShowNoSitesView(false, false);
    }

    /**
     * Does nothing outside the chayns app. With overrideOldValue true the flag is remembered for
     * restoreShowNoSitesView; with false the view is only shown or hidden for now.
     */
    public void setShowNoSitesView(boolean showNoSitesView, boolean overrideOldValue) {
        if (!SlitteApp.isChaynsApp())
            return;

        if (overrideOldValue) {
            if (mNotSitesViewTappId == -1)
                mNotSitesViewTappId = TabManager.getINSTANCE().getCurrentTappId();

            mShowNoSitesView = showNoSitesView;
        }

        showHideNoSiteView(showNoSitesView);
    }

    /**
     * Hides the no-sites view, or shows it while the first bottom tab is selected.
     *
     * @param showNoSitesView whether the no-sites view should be shown
     */
    private void showHideNoSiteView(boolean showNoSitesView) {
        // The view work is posted to the UI thread, so callers on any thread may use this method.
        // The logo field is looked up again on every call.
        runOnUiThread(() -> {
            try {
                ivChaynsLogo = findViewById(R.id.chayns_logo);
                ImageView ivPromoteScanner = findViewById(R.id.ivPromoteScanner);

                // If either view is missing from the current layout, nothing changes.
                if (ivChaynsLogo == null || ivPromoteScanner == null)
                    return;

                if (!showNoSitesView) {
                        ivChaynsLogo.setVisibility(View.GONE);
                        ivPromoteScanner.setVisibility(View.GONE);
                } else {
                    // Showing happens only on the first bottom tab. On any other tab a show
                    // request leaves both views as they were, and the scanner gets the stored
                    // bounce interval only in that case.
                    if (customBottomNavigationView.getCurrentTabIndex() == 0) {
                        ivChaynsLogo.setVisibility(View.VISIBLE);
                        ivPromoteScanner.setVisibility(View.VISIBLE);
                        slidingQRScannerLayout.setScannerBounceInterval(mQrScannerBounceInterval);
                    }
                }
            }catch (Exception ex)
            {
                // Any failure during the lookup or the visibility change is logged as a warning
                // and not rethrown.
                Log.w(TAG, ex.getMessage());
            }
        });

    }

    /**
     * Sliding QR scanner panel; showHideNoSiteView passes it the bounce interval when the no-sites
     * view appears, so it must be set before that happens.
     */
    SlidingUpPanelLayout slidingQRScannerLayout;

    /**
     * Give back the time intervall in milliseconds that can be set by chayns.
     * In this intervall time the qrscanner animates.
     *
     * @return chayns' time intervall.
     */
    public long getQrScannerBounceInterval() {
        return mQrScannerBounceInterval;
    }

    /**
     * Set the time intervall in milliseconds. In this intervall
     * the qrscanner animates.
     */
    public void setQrScannerBounceInterval(long qrScannerBounceInterval, boolean overrideOldValue) {
        if (!SlitteApp.isChaynsApp())
            return;

        if (overrideOldValue) {
            mQrScannerBounceTappId = TabManager.getINSTANCE().getCurrentTappId();
            mQrScannerBounceInterval = qrScannerBounceInterval;
        }
    }

    /**
     * Restores the stored bounce interval when the tapp it was set for is shown, otherwise resets it to 0.
     *
     * @param currentTappId Tapp id of the updated tab.
     */
    public void restoreQrScannerBounceInterval(int currentTappId) {
        if (!SlitteApp.isChaynsApp())
            return;

        // Both branches pass false, so this call never overwrites the stored tapp id or interval.
        if (currentTappId == mQrScannerBounceTappId)
            setQrScannerBounceInterval(getQrScannerBounceInterval(), false);
        else
            setQrScannerBounceInterval(0, false);
    }

    /**
     * Stores the orientation listener settings and registers the gravity sensor when auto scan is disabled.
     *
     * @param samplingRateInMilliseconds  sampling rate, at least 1000 milliseconds
     * @param liveOrientationInfo        whether live orientation info is requested
     * @param orientationListenerCallback the callback method
     */
    public void orientationListener(int samplingRateInMilliseconds, boolean liveOrientationInfo, @NonNull Callback<OrientationInfo> orientationListenerCallback) {
        this.liveOrientationInfo = liveOrientationInfo;
        if (samplingRateInMilliseconds < 1000)
            samplingRateInMilliseconds = 1000;
        this.orientationListenerSamplingRate = samplingRateInMilliseconds;
        this.orientationListenerCallback = orientationListenerCallback;


        // The preference defaults to true, so the gravity sensor is registered only after auto
        // scan has been explicitly turned off.
        Boolean autoScanner = Preferences.getPreference(SlitteApp.getAppContext(), "PREF_ENABLE_AUTO_SCANN", true);

        if (!autoScanner) {
            registerGravitySensor();
        }
    }

    /**
     * Turns the display rotation into an ActivityInfo orientation. The width and height decide
     * whether the device's natural orientation is portrait, because the same rotation means
     * different things on portrait and landscape devices.
     */
    private int getScreenOrientation() {
        int rotation = getWindowManager().getDefaultDisplay().getRotation();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        int orientation;
        // if the device's natural orientation is portrait:
        if ((rotation == Surface.ROTATION_0
                || rotation == Surface.ROTATION_180) && height > width ||
                (rotation == Surface.ROTATION_90
                        || rotation == Surface.ROTATION_270) && width > height) {
            switch (rotation) {
                case Surface.ROTATION_0:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
                case Surface.ROTATION_90:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    break;
                case Surface.ROTATION_180:
                    orientation =
                            ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                    break;
                case Surface.ROTATION_270:
                    orientation =
                            ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                    break;
                default:
                    Log.w(TAG, "Unknown screen orientation. Defaulting to " +
                            "portrait.");
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
            }
        }
        // if the device's natural orientation is landscape or if the device
        // is square:
        else {
            // A square screen such as 1080x1080 passes neither strict comparison above and ends up
            // here, so ROTATION_0 maps to LANDSCAPE.
            switch (rotation) {
                case Surface.ROTATION_0:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    break;
                case Surface.ROTATION_90:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
                case Surface.ROTATION_180:
                    orientation =
                            ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                    break;
                case Surface.ROTATION_270:
                    orientation =
                            ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                    break;
                default:
                    Log.w(TAG, "Unknown screen orientation. Defaulting to " +
                            "LANDSCAPE.");
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    break;
            }
        }

        return orientation;
    }

    @Subscribe
    public void onAudioStreamStatusChange(OnAudioStreamStatusChangedEvent event){
        Log.v(TAG, "onAudioStreamStatusChange", new LogData()
                .add("event", event.getStatus()));
        SlitteApp.setIsPlayStream(event.isIsPlaying());
        if (m_navigationManager.getChaynsLocationFragment() != null) {
            IChaynsWebView interfaceWebView = m_navigationManager.getChaynsLocationFragment().getWebView().getChaynsWebView();
            if (interfaceWebView.hasCallback(ChaynsWebViewCallback.RADIO_INFO_CHANGED)) {
                // With no error type the callback gets the stream url and status; otherwise it
                // gets the url, error type and description.
                if ((event.getErrorType() == null)) {
                    interfaceWebView.getCallback(ChaynsWebViewCallback.RADIO_INFO_CHANGED).callback(new GetRadioInfoRetValue(event.getStreamUrl(), event.getStatus()));
                } else {
                    interfaceWebView.getCallback(ChaynsWebViewCallback.RADIO_INFO_CHANGED).callback(new GetRadioInfoRetValue(event.getStreamUrl(), event.getErrorType(), event.getDescription()));
                }
            }
        }
    }

    @Subscribe
    public void onShowPlayPauseButton(OnShowPlayPauseButton event) {

    }

    @Subscribe
    public void onChaynsIDAreaUpdateEvent(OnChaynsIDAreaUpdateEvent event) {
    }

    /**
     * Static nested task that keeps no activity reference; onPostExecute gets the live activity
     * through getInstance instead.
     */
    private static class TabsChangedTask extends AsyncTask<Void, Void, ArrayList<TabGroup>> {
        OnTabsChangedEvent _event;

        TabsChangedTask(final OnTabsChangedEvent event) {
            this._event = event;
        }

        @Override
        protected ArrayList<TabGroup> doInBackground(Void... voids) {
            // Refresh subTabs map
            SubTappManager.getINSTANCE().checkSubTapps();
            // cleanup appcache from unused apps
            AppCacheManager.getINSTANCE().checkCache();


            ArrayList<TabGroup> tabGroups = TabManager.getINSTANCE().getTabGroups();

            if (tabGroups == null || tabGroups.size() == 0) {
                return null;
            }

            return tabGroups;
        }

        @Override
        protected void onPostExecute(ArrayList<TabGroup> result) {
            final SlitteActivity activity = SlitteActivity.getInstance();

            if (activity.m_activityPaused)
                return;

            if ((result == null) || (result.size() == 0))
                return;

            String oldSelectedTappName = activity.getCurrentTabName();

            activity.loadTabs(false);
            // The chayns app counts its custom bottom tabs and other builds count the standard
            // menu items; in both cases an empty bar falls back to the first tapp.
            if(SlitteApp.isChaynsApp()){
                if (activity.customBottomNavigationView.getBottomTabs().size() <= 0){
                    activity.onSelectTabEvent(new OnSelectTapEvent(firstTappId, null,
                            TapEventType.FIRSTTAPP, false));
                }
            }
            else {
                if (activity.bottomNavigationView.getMenu().size() <= 0){
                    activity.onSelectTabEvent(new OnSelectTapEvent(firstTappId, null,
                            TapEventType.FIRSTTAPP, false));
                }
            }
            // check active tapp
            int activeTappId = TabManager.getINSTANCE().getCurrentTappId();
                // An id of zero or below means the active tapp is gone, except for -2 and the
                // david3 tapp id, which are kept as valid selections.
                if (activeTappId <= 0 && activeTappId != -2 && activeTappId != SlitteApp.getAppContext().getResources().getInteger(R.integer.david3_tappid)) {
                    // current tapp vanished from tappslist, go to first tapp
                    activity.onSelectTabEvent(new OnSelectTapEvent(firstTappId, null,
                            TapEventType.FIRSTTAPP, false));
                }
            // Admin mode is left when the user no longer belongs to UAC group 1.
            if ((activity.m_userMode == Globals.eUserModes.Admin)
                    && !SlitteApp.isInUACGroup(1)) {
                activity.toggleUserMode();
            }
            if ((_event != null) && (_event.isOnlyLeftMenuChange())) {
                activity.onSelectTabEvent(new OnSelectTapEvent(oldSelectedTappName, null, TapEventType.UNKNOWN));
            } else {
                // The 200 ms delay lets the reloaded tabs settle before the wait cursor is hidden.
                // The selection after it runs only if the activity was not paused in the meantime
                // and the activity was started by the splash notification intent.
                activity.m_handler.postDelayed(() -> {
                    activity.hideWaitCursor();
                    if (!activity.m_activityPaused) {
                        String selectedTapp = activity.getCurrentTabName();
                        if ((activity.getIntent() != null) && (activity.getIntent().getAction() != null) && (activity.getIntent().getAction().equals("com.Renrivo.android.slitte.SPLASH_INTENT_NOTIFICATION"))) {
                            // A tapp name carried by the event takes priority over the current tab
                            // name.
                            if ((_event != null) && (_event.getTappName() != null))
                                selectedTapp = _event.getTappName();
                            activity.onSelectTabEvent(new OnSelectTapEvent(selectedTapp, null, ((_event != null) && _event.forceCloseDrawer())));
                        }
                    }
                }, 200);
            }
        }
    }

    @Override
    public float getScrollY() {
        return 0;
    }

    @Subscribe
    public void onActionbarLogoChanged(OnActionbarLogoChanged event) {
    }

    @Override
    public void onTappScroll(int scrollX, int scrollY) {


    }

    @Override
    public void showActionBar() {

    }


    /**
     * Decides whether to stop audio once the activity stops. Playback is left alone while the
     * app's own process is still in the foreground.
     */
    private static class StopAppTask extends AsyncTask<Void, Void, Void> {
        private WeakReference<SlitteActivity> activityReference;

        StopAppTask(SlitteActivity context) {
            activityReference = new WeakReference<>(context);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            Log.v(TAG, "StopAppTask");
            Intent audioServiceIntent = new Intent(SlitteApp.getAppContext(), AudioStreamService.class);
            // The audio service is told to stop through this action on a start request, not
            // through stopService.
            audioServiceIntent.setAction("com.Renrivo.android.slitte.STOP_STREAM");
            ActivityManager activityManager = (ActivityManager) SlitteApp.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
            if (activityManager != null) {
                List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();
                // A null process list is handled as the app no longer running: the stream is
                // stopped only if background play is off and a stream is playing, and the
                // app-start audio service is always stopped.
                if (procInfos == null) {
                    if (!Preferences.getPreference(SlitteApp.getAppContext(), "PREF_AUDIO_PLAY_IN_BACKGROUND", false)
                            && SlitteApp.isPlayStream()) {
                        // startService can throw, for example on newer Android versions when the
                        // app is in the background. The error is printed, and the play flag then
                        // stays unchanged.
                        try {
                            SlitteApp.getAppContext().startService(audioServiceIntent);
                            SlitteApp.setIsPlayStream(false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    SlitteApp.getAppContext().stopService(new Intent(SlitteApp.getAppContext(), AppStartAudioService.class));
                    return null;
                }
                String packageName = SlitteApp.getAppContext().getPackageName();
                for (final ActivityManager.RunningAppProcessInfo processInfo : procInfos) {
                    // Returns without stopping anything when a process named like the package is
                    // at foreground importance.
                    if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && processInfo.processName.equals(packageName)) {
                        return null;
                    }

                }
            }
            // Unlike the null-list case, the stream is stopped whenever background play is off,
            // without checking the play flag.
            if (!Preferences.getPreference(SlitteApp.getAppContext(), "PREF_AUDIO_PLAY_IN_BACKGROUND", false)) {
                try {
                    SlitteApp.getAppContext().startService(audioServiceIntent);
                    SlitteApp.setIsPlayStream(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            Intent appAudioServiceIntent = new Intent(SlitteApp.getAppContext(), AppStartAudioService.class);
            SlitteApp.getAppContext().stopService(appAudioServiceIntent);
            return null;
        }

    }

    /**
     * Checks whether the app really left the foreground. If it did, the next foreground start
     * reloads and the splash screen fetches its data again.
     */
    private static class WentToBackgroundTask extends AsyncTask<Void, Void, Void> {
        private WeakReference<SlitteActivity> activityReference;

        WentToBackgroundTask(SlitteActivity context) {
            activityReference = new WeakReference<>(context);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            Log.v(TAG, "WentToBackgroundTask");
            ActivityManager activityManager = (ActivityManager) SlitteApp.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);

            if (activityManager != null) {
                List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();
                // A null process list is only logged here, and the reload flags stay unchanged.
                if (procInfos == null) {
                    Log.v(TAG, "WentToBackgroundTask - App Killed");
                    return null;
                }
                String packageName = SlitteApp.getAppContext().getPackageName();
                for (final ActivityManager.RunningAppProcessInfo processInfo : procInfos) {
                    if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && processInfo.processName.equals(packageName)) {
                        Log.v(TAG, "WentToBackgroundTask - App in Foreground");
                        return null;
                    }
                }
            }
            // Reached when no process entry for the package is at foreground importance, or when
            // no ActivityManager is available.
            SlitteApp.setReloadOnForeGround(true);
            SlitteApp.setIsSplashscreenGetSlitteData(false);
            return null;
        }

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {
    }

    /**
     * WebChromeClient that tracks fullscreen requests of html5 videos
     */
    public class ChaynsLocationWebChromeClient extends WebChromeClient {
        /**
         * Container that onHideCustomView removes the video view from and whose system UI
         * visibility it restores.
         */
        private FrameLayout customViewContainer;
        private WebChromeClient.CustomViewCallback mCallback;
        private int mOriginalOrientation;
        private View mTempCustomView;
        private View mVideoProgressView;
        private boolean fullscreen = false;
        private int mOriginalSystemUiVisibility;

        /**
         * When no custom view is held, only the flag is cleared. Otherwise the view is removed,
         * the UI visibility and callback are handled, and fullscreen turns false 500 ms later, so
         * isFullscreen still reports true for that short time.
         */
        @Override
        public void onHideCustomView() {
            super.onHideCustomView();

            if (mTempCustomView == null) {
                fullscreen = false;
                return;
            }

            if (customViewContainer != null) {
                customViewContainer.removeView(mTempCustomView);
                mTempCustomView = null;
                customViewContainer.setSystemUiVisibility(mOriginalSystemUiVisibility);
            }

            if (mCallback != null) {
                mCallback.onCustomViewHidden();
            }

            mCallback = null;
            new Handler().postDelayed(() -> fullscreen = false, 500);
        }

        @Override
        public Bitmap getDefaultVideoPoster() {
            // Returns a blank 1x1 bitmap so the web view has a poster to draw before a video
            // starts.
            return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        }

        @Override
        public View getVideoLoadingProgressView() {
            // Inflated once with no parent and then reused for every later request.
            if (mVideoProgressView == null) {
                LayoutInflater inflater = LayoutInflater.from(SlitteActivity.this);
                mVideoProgressView = inflater.inflate(R.layout.video_loading_progress, null);
            }
            return mVideoProgressView;
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            super.onShowCustomView(view, callback);

            if (mTempCustomView != null) {
                callback.onCustomViewHidden();
                return;
            }

            fullscreen = true;

            mTempCustomView = view;

            callback.onCustomViewHidden();
        }

        /**
         * Reports true from a show request until 500 ms after the matching hide.
         */
        public boolean isFullscreen() {
            return fullscreen;
        }
    }
}

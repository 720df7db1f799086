/*
 * Main activity that hosts tab-based navigation and reacts to page switches and resumes. loadTabs
 * pulls tab groups from TabManager into the side list adapter and records the first tapp of the
 * general group. onPageChanged releases geolocation, Bluetooth and NFC held by the outgoing page's
 * web view and then either reloads the incoming web view or selects the tapp in it through
 * JavaScript. onResume rebuilds the tabs, restores the bottom-bar selection, registers on the
 * event buses and turns stored link preferences into an intent action that handleOnResumeAction
 * dispatches. onResume calls loadTabs before it selects the first tapp, because loadTabs is what
 * sets firstTappId.
 */
package com.Renrivo.android.slitte;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.SensorEventListener;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import androidx.fragment.app.Fragment;
import com.Renrivo.android.chayns.api.models.LayoutOptions;
import com.Renrivo.android.interfaces.IClientVersionChecker;
import com.Renrivo.android.slitte.components.CustomBottomNavigationView;
import com.Renrivo.android.slitte.components.MoreBottomTabs;
import com.Renrivo.android.slitte.data.model.IWeechUnlockException;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.data.model.TabGroup;
import com.Renrivo.android.slitte.events.OnNFCEvent;
import com.Renrivo.android.slitte.events.OnSelectTapEvent;
import com.Renrivo.android.slitte.fragments.NewURLFragment;
import com.Renrivo.android.slitte.fragments.base.BaseFragment;
import com.Renrivo.android.slitte.fragments.base.BaseListFragment;
import com.Renrivo.android.slitte.fragments.base.OnTappScrollInterface;
import com.Renrivo.android.slitte.manager.BluetoothManager;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.manager.ScreenBlinkManager;
import com.Renrivo.android.slitte.manager.SettingsManager;
import com.Renrivo.android.slitte.manager.TabManager;
import com.Renrivo.android.slitte.navigation.BaseNavigationManager;
import com.Renrivo.android.slitte.nlevellist.NLevelAdapter;
import com.Renrivo.android.slitte.nlevellist.NLevelItem;
import com.Renrivo.android.slitte.qrscanner.QrBubbleService;
import com.Renrivo.android.slitte.service.IWeechAutoUnlockServiceHandler;
import com.Renrivo.android.slitte.service.SlitteDataService;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.slitte.web.ChaynsWebView;
import com.Renrivo.android.slitte.web.ChaynsWebViewCallback;
import com.Renrivo.android.slitte.web.IChaynsWebView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.renrivo.utilities.logger.Log;
import com.renrivo.utilities.logger.LogData;
import java.util.ArrayList;
import org.json.JSONObject;

public class SlitteActivity extends BaseFragmentActivity implements IClientVersionChecker, BaseNavigationManager.OnPageChanged, OnTappScrollInterface, BaseFragmentActivity.IActivityResult, NLevelAdapter.IActivityInfo, IChaynsWebView.AdContainerListener, SensorEventListener {

    static final String TAG = SlitteActivity.class.getName();

    /**
     * Supplies the fragment lists that onResume compares to detect lost fragments, and the
     * location fragment that decides the bottom-bar selection.
     */
    public BaseNavigationManager m_navigationManager = null;
    public ListView tabsListView;
    /**
     * scheduleUpdate posts to this handler, so it must be assigned before the window is attached.
     */
    public Handler m_handler = null;
    /**
     * Set by loadTabs to the first tapp of the general group; it keeps its previous value (0
     * initially) when that group has no tapp. onResume selects it when no last tapps exist.
     */
    public static int firstTappId;
    /**
     * Cleared near the end of onResume, after the event-bus registrations.
     */
    public boolean m_activityPaused;
    /**
     * Replaced on every loadTabs call with the adapter that TabManager builds.
     */
    public NLevelAdapter nListViewAdapter = null;

    /**
     * Tab groups as returned by TabManager at the last loadTabs call.
     */
    private ArrayList<TabGroup> alAllTabs;

    private int defaultGroupId;

    private LayoutInflater inflater;

    /**
     * When null or empty, onResume falls back to selecting firstTappId in the main app.
     */
    private ArrayList<Integer> lastTapps;

    /**
     * When non-null, onResume hands it to handleLocationFragment outside the main app.
     */
    private Bundle createChaynsSiteOnNextResumeBundle;

    CustomBottomNavigationView customBottomNavigationView;
    private MoreBottomTabs moreBottomTabs;

    /**
     * Parameter string last passed to the JavaScript selectTapp call in onPageChanged.
     */
    private String lastTappParams;

    /**
     * hideShowBubbleQR only calls the service when the bound flag is true and this reference is
     * non-null.
     */
    private QrBubbleService qrBubbleService;
    private boolean mQrServiceBounded;

    /**
     * While its animation runs, dispatchTouchEvent consumes the next touch-down to end the
     * animation.
     */
    private ScreenBlinkManager screenBlinkManager;
    /**
     * Passed to resizeHeaderFragment each time a URL fragment becomes visible.
     */
    private boolean isScreenSmall;

    /**
     * Refreshes the tab data and rebuilds the list adapter from it; reload is passed through to
     * TabManager unchanged.
     */
    public void loadTabs(boolean reload) {

        alAllTabs = TabManager.getINSTANCE().getTabGroups();

        // The local list shadows the field, so the field has to be addressed with this. on the
        // next line.
        ArrayList<NLevelItem> alAllTabs = new ArrayList<>();

        nListViewAdapter = TabManager.getINSTANCE().tabsToListView(this, this.alAllTabs, tabsListView, alAllTabs, inflater, reload);

        // Looks up the general group's first tapp twice: once to test for null and once to read
        // its id.
        if (TabManager.getINSTANCE().findFirstTappInGroup(SlitteApp.getAppContext().getResources().getInteger(R.integer.general_group_tappid)) != null) {
            firstTappId = TabManager.getINSTANCE().findFirstTappInGroup(SlitteApp.getAppContext().getResources().getInteger(R.integer.general_group_tappid)).getTappID();
        }

        defaultGroupId = SlitteApp.getAppContext().getResources().getInteger(R.integer.general_group_tappid);


    }

    /**
     * In the main app, a touch-down that arrives while the blink animation is active only ends the
     * animation (endAnimation(false)) and returns true, so the views never receive it. Exceptions
     * are swallowed and the event falls through to the normal dispatch.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        if (SlitteApp.isChaynsApp()) {
            if (ev != null) {
                try {
                    if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                        if (screenBlinkManager != null && screenBlinkManager.isAnimationActive()) {
                            screenBlinkManager.endAnimation(false);
                            return true;
                        }
                    }
                } catch (Exception ex) {
                }
            }
        }

        return super.dispatchTouchEvent(ev);
    }

    /**
     * Runs on every navigation switch. It records the new tapp, decides whether the page's URL
     * counts as changed, releases the old web view's sensors, notifies the new fragment and then
     * reloads or reselects its content.
     */
    @Override
    public void onPageChanged(Fragment newFragment, Fragment oldFragment, int newTappID, int oldTappID) {

        Log.v(TAG, "onPageChanged");

        // Recorded first so that the later lookups in this method see the new tapp id.
        SlitteApp.setCurrentTappId(newTappID);

        hideWaitCursor();

        // Sets the stored orientation only when it differs from -2, which avoids a redundant call.
        if (SlitteApp.getCurrentScreenOrientation() != -2) {
            SlitteApp.setCurrentScreenOrientation(this, -2);
        }

        // The title image starts enabled only in layout mode 0. A tab flagged to hide it, or a tab
        // in NORMAL view mode, turns it off. For example, layout mode 0 with a visible-title tab
        // in NORMAL mode ends as false. The flag is only used for fragments that are not URL
        // fragments.
        boolean showTitleImage = SettingsManager.getINSTANCE().getLayoutMode() == 0;
        if (showTitleImage && newFragment instanceof BaseFragment) {
            Bundle bun = newFragment.getArguments();
            Tab tapp = bun.getParcelable("TAB_ARGS_PARCEL");
            if( tapp != null ) {
                showTitleImage = !tapp.isHideTitleImage();
            }
        }

        if (showTitleImage) {
            Bundle bun = newFragment.getArguments();
            Tab tapp = bun.getParcelable("TAB_ARGS_PARCEL");
            if (tapp != null && tapp.getLayoutOptions().getViewMode() == LayoutOptions.ViewModes.NORMAL) {
                showTitleImage = false;
            }
        }


        recalculateFABMargin();


        // A different tapp id always counts as a URL change. For the same tapp, the URLs of the
        // two web views decide.
        boolean urlChanged = false;

        String param = "";



        if(newTappID != oldTappID) { //if tapp changed
            urlChanged = true;
        }

        // Defaults to an empty string when no parameter is stored, so JSONObject.quote always
        // receives a non-null value.
        if(SlitteApp.getTappURLParam(newTappID) != null) {
            param = SlitteApp.getTappURLParam(newTappID);
        }

        param.equalsIgnoreCase(lastTappParams);

        // Same tapp: if the new URL is null, urlChanged stays false. For example, tapp 5 to tapp 5
        // with URLs a and b marks the URL as changed.
        if(!urlChanged) { //same tapp: the url counts as changed when both webviews show different urls

            NewURLFragment fragment = (NewURLFragment) newFragment;
            NewURLFragment oldFragment2 = (NewURLFragment) oldFragment;
            if(fragment != null && oldFragment2 != null) {
                ChaynsWebView webView = fragment.getWebView();
                ChaynsWebView webView2 = oldFragment2.getWebView();

                if(webView != null && webView2 != null) {
                    String newURL = webView.getUrl();
                    String oldURL = webView2.getUrl();
                    if(newURL != null) {
                        urlChanged = !newURL.equals(oldURL);
                    }
                }
            }
        }
        // Release geo location, bluetooth and NFC of the previous tapp
        if (oldFragment instanceof NewURLFragment) {
            // Visibility is reported only on a URL change. Live geolocation is stopped only while
            // GPS is scanning. Bluetooth callbacks are removed unconditionally, and an NFC-off
            // event is posted only if NFC was enabled.
            NewURLFragment fragment = (NewURLFragment) oldFragment;
            if (fragment.getWebView() != null) {
                if(urlChanged)
                    fragment.getWebView().getChaynsCalls().tappVisibilityChanged();
                if (fragment.getWebView().getChaynsCalls().isGPSScanning()) {
                    fragment.getWebView().getChaynsCalls().stopLiveGeoLocation();
                    fragment.getWebView().getChaynsCalls().removeCallback(ChaynsWebViewCallback.GEO_LOCATION);
                }
                fragment.getWebView().getChaynsCalls().removeCallback(ChaynsWebViewCallback.BLUETOOTH);
                fragment.getWebView().getChaynsCalls().enableBluetoothScan(false);
                fragment.getWebView().setBluetoothCallbackFunction(null);
                if(fragment.getWebView().isNFCEnabled()) {
                    EventBus.getInstance().post(new OnNFCEvent(false));
                }
            }
        }

        // Matches BaseListFragment by name, case-insensitively, two levels up the class hierarchy.
        // The next block checks one level up, so a given class matches at most one of them.
        // Reflection errors are printed, not rethrown.
        try {
            if (newFragment.getClass().getSuperclass().getSuperclass().getName().equalsIgnoreCase(BaseListFragment.class.getName())) {
                ((BaseListFragment) newFragment).onVisible();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            if (newFragment.getClass().getSuperclass().getName().equalsIgnoreCase(BaseListFragment.class.getName())) {
                ((BaseListFragment) newFragment).onVisible();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        //stop the bluetooth scan if it is active.
        if (BluetoothManager.getInstance().isActive()) {
            // Any page switch stops a running global Bluetooth scan, whichever page started it.
            BluetoothManager.getInstance().stopScan();
        }

        if (newFragment instanceof NewURLFragment) {
            NewURLFragment fragment = (NewURLFragment) newFragment;

            // The header is resized before onVisible so the fragment becomes visible at its final
            // size.
            fragment.resizeHeaderFragment(isScreenSmall);

            fragment.onVisible();

            if (fragment.getWebView() != null) {
                // The content refresh runs only on a URL change or for tapp id 394940.
                if (urlChanged || newTappID == 394940) {
                    Log.v("NewURLFragment", "Webview Height: " + fragment.getWebView().getHeight());

                    if (!getInstance().isAnimating)
                        getInstance().hideWebviewScreenshot();

                    // A web view shorter than 50 px goes through checkReload instead of a direct
                    // reload or reselect.
                    if (fragment.getWebView().getHeight() < 50) {
                        fragment.getWebView().checkReload();
                    } else {
                            // The main app reloads and resumes the web view, then reports focus to
                            // the page.
                            if (SlitteApp.isChaynsApp()) {
                                fragment.getWebView().reload();
                                fragment.getWebView().onResume();
                                fragment.getWebView().resumeTimers();
                                fragment.getWebView().getChaynsCalls().tappVisibilityChanged("onFocus");
                            } else {
                                // Other apps ask the already loaded page to switch tapps. For id
                                // 12 and param a=1 the call is
                                // javascript:window.chayns.selectTapp({"id":12}, "a=1"). The
                                // parameter is then stored and removed from SlitteApp, so it is
                                // sent only once.
                                fragment.getWebView().loadUrl("javascript:window.chayns.selectTapp({" + "\"id\":" + newTappID + "}, " + JSONObject.quote(param) + ")");
                                lastTappParams = param;
                                SlitteApp.removeTappURLParam(newTappID);
                            }
                    }
                }
            }
        } else {
            // Non-URL pages only toggle the title image, using the flag computed above.
            toggleTitleImage(showTitleImage);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    /**
     * After 2000 ms, and only while the first_start preference is true (its default when absent),
     * requests all data types from the data service and then sets the flag to false, so this
     * happens at most once until the preference is reset.
     */
    private void scheduleUpdate() {
        Log.v(TAG, "scheduleUpdate");
        m_handler.postDelayed(() -> {
            boolean bFirstStart = Preferences.getPreference(SlitteApp.getAppContext(), "first_start", true);
            if (bFirstStart) {
                Intent iDataReq = SlitteDataService.DataIntentFactory.createDataRequestIntent(Globals.eDataTypes.All);
                startService(iDataReq);
                Preferences.setPreference(SlitteApp.getAppContext(), "first_start", false);
            }
        }, 2000);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Log.v(TAG, "onAttachedToWindow");

        // Attaching the window is the trigger for the delayed first-start data request.
        scheduleUpdate();
    }

    /**
     * Acts only in the main app on API 23 and later, and only when overlay permission is granted,
     * the service is bound and its reference is non-null. Otherwise the call does nothing.
     */
    public void hideShowBubbleQR(boolean show) {
        if (SlitteApp.isChaynsApp() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.canDrawOverlays(this) && mQrServiceBounded) {
            if (qrBubbleService != null) {
                qrBubbleService.hideShowQrBubble(show);
            }
        }
    }

    /**
     * Rebuilds the UI state on every return to the foreground: tabs, bottom-bar selection,
     * event-bus registration, the tapp to select, pending links and intent actions, and finally
     * the auto-unlock service.
     */
    @Override
    public void onResume() {

        Log.v(TAG, "onResume");

        super.onResume();

        setStatusBarColor();

        if(moreBottomTabs != null){
            moreBottomTabs.onResume();
        }

        if (SlitteApp.isChaynsApp()) {
            if (m_navigationManager != null) {
                if (m_navigationManager.getFragmentsList() != null) {
                    // An empty current fragment list while the full list still has fragments is
                    // treated as state lost during suspension. The app relaunches its launcher
                    // activity as a new task and exits the process. A failure is only logged.
                    if (m_navigationManager.getFragmentsList().size() == 0 && m_navigationManager.getAllFragments().size() > 0) {
                        try {
                            SlitteActivity ctx = getInstance();
                            Intent i = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
                            if (i != null) {
                                Intent mainIntent = Intent.makeRestartActivityTask(i.getComponent());
                                ctx.startActivity(mainIntent);
                                Runtime.getRuntime().exit(0);
                            }
                        } catch (Exception e) {
                            Log.w(TAG, "Failed to restart the app after low memory suspension");
                        }
                    }
                }
            }

            //close the qr head if the permission is no more available
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
                // The QR head service is stopped once overlay permission is no longer granted.
                stopQrHeadService();
            }
            //close the qr bubble if the service is bound
            if(mQrServiceBounded && qrBubbleService !=null)
                qrBubbleService.hideShowQrBubble(false);
            // Let the sliding QR scanner layout react to the resume when it exists.
            if (slidingQRScannerLayout != null) {
                slidingQRScannerLayout.onResume();
            }
        }




        // Resumes the login manager's request context when one exists.
        if(LoginManager.getInstance().getAmazonRequestContext() != null)
            LoginManager.getInstance().getAmazonRequestContext().onResume();

        try {
            // A tabs data request is started before loadTabs(true) rebuilds the list from
            // TabManager's current data.
            Intent iDataReq = SlitteDataService.DataIntentFactory.createDataRequestIntent(Globals.eDataTypes.Tabs);
            SlitteApp.getAppContext().startService(iDataReq);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        this.loadTabs(true);

        if(SlitteApp.isChaynsApp()) {
            if (customBottomNavigationView != null) {
                // A visible location fragment that is not sticky clears the selection. Otherwise
                // tapp id 0 selects the first entry, and any other id selects that tapp and hides
                // an open more-tabs panel.
                if(m_navigationManager.isShowLocation() && m_navigationManager.getChaynsLocationFragment() != null && !m_navigationManager.getChaynsLocationFragment().isStickyLocation()){
                    customBottomNavigationView.clearSelection();
                }else {
                    int currentTapp = TabManager.getINSTANCE().getCurrentTappId();
                    if (currentTapp == 0) {
                        customBottomNavigationView.setSelectionIndex(0);
                    } else {
                        customBottomNavigationView.selectTapp(currentTapp);
                        if(moreBottomTabs != null && moreBottomTabs.getVisibility()==View.VISIBLE){
                            moreBottomTabs.hide();
                        }
                    }
                }
            }
        }


        int resultCode =
                GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);

        // The API client is connected only when Play services report SUCCESS. Any other result
        // skips the connection without a retry.
        if (resultCode == ConnectionResult.SUCCESS) {
            SlitteApp.getGoogleApiClient().connect();
        }

        //Notifications in der Menuleiste löschen
        try {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Errors here are logged and swallowed so that the rest of onResume still runs.
            if (notificationManager != null) {
                notificationManager.cancel(6515);
            }
        } catch (Exception ex) {
            ex.printStackTrace();

            Log.e(TAG, ex, "onResume ex 1");
        }
        try {
            // Registration happens on every resume, and errors from the default bus are logged.
            // The notification bus registration below is not wrapped in a try block.
            EventBus.getInstance().register(this);
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e(TAG, ex, "onResume ex 2");
        }
        EventBus.getNotificationInstance().register(this);

        this.m_activityPaused = false;

        try {
            // Web contents debugging is touched only for UAC group 1 or debug builds, and it
            // follows PREF_WEBVIEW_DEBUGGING, which defaults to true.
            if (SlitteApp.isInUACGroup(1) || SlitteApp.isDebug())
                WebView.setWebContentsDebuggingEnabled(Preferences.getPreference(SlitteApp.getAppContext(), "PREF_WEBVIEW_DEBUGGING", true));
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e(TAG, "onResume ex 3", new LogData().add("ex_message", ex.getMessage()));
        }

        Intent intent = getIntent();
        String intentAction = null;

        if (intent != null) {
            intentAction = intent.getAction();
        }

        // An explicit tapp in the intent wins. The extra is removed before dispatch so a later
        // resume does not select it again. Without it, the main app selects firstTappId when there
        // are no last tapps.
        if (intent != null && intent.hasExtra("PREF_LAST_SELECTED_TAPP")) {
            OnSelectTapEvent tapEvent = new OnSelectTapEvent(intent.getIntExtra("PREF_LAST_SELECTED_TAPP", 0), null, OnSelectTapEvent.TapEventType.TAPPID, false);
            getIntent().removeExtra("PREF_LAST_SELECTED_TAPP");
            onSelectTabEvent(tapEvent);
        } else if (lastTapps == null || lastTapps.size() < 1) {
            if (SlitteApp.isChaynsApp()) {
                OnSelectTapEvent tapEvent = new OnSelectTapEvent(firstTappId, null, OnSelectTapEvent.TapEventType.FIRSTTAPP, false);
                onSelectTabEvent(tapEvent);
            }
        }

        // Only for a logged-in user in the main app, the stored link preferences are checked in
        // the order dynamic link, cc, stadtquiz, and only the first non-null one is used. Each
        // finally block clears all three, so a link is consumed once even when parsing throws.
        if (SlitteApp.isChaynsApp() && LoginManager.getInstance().isLoggedIn()) {
            if (Preferences.getPreference(SlitteApp.getAppContext(), "PREF_DYNAMIC_LINK_PARAM", null) != null) {
                try {
                    String data = Preferences.getPreference(SlitteApp.getAppContext(), "PREF_DYNAMIC_LINK_PARAM", "");
                    Uri param = Uri.parse(data);

                    if (intent == null) {
                        intent = new Intent();
                    }

                    if (param != null) {
                        intent.setData(param);
                        // A dynamic link maps to the dynamic-link action; the cc and stadtquiz
                        // links below both map to the chayns protocol action.
                        intentAction = "INTENT_ACTION_DYNAMICLINK_PROTOCOL";
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    Preferences.setPreference(SlitteApp.getAppContext(), "PREF_DYNAMIC_LINK_PARAM", null);
                    Preferences.setPreference(SlitteApp.getAppContext(), "PREF_CC_LINK_PARAM", null);
                    Preferences.setPreference(SlitteApp.getAppContext(), "PREF_STADTQUIZ_LINK_PARAM", null);
                }
            } else if (Preferences.getPreference(SlitteApp.getAppContext(), "PREF_CC_LINK_PARAM", null) != null) {
                try {
                    String data = Preferences.getPreference(SlitteApp.getAppContext(), "PREF_CC_LINK_PARAM", "");
                    Uri param = Uri.parse(data);

                    if (intent == null) {
                        intent = new Intent();
                    }

                    if (param != null) {
                        intent.setData(param);
                        intentAction = "INTENT_ACTION_CHAYNS_PROTOCOL";
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    Preferences.setPreference(SlitteApp.getAppContext(), "PREF_CC_LINK_PARAM", null);
                    Preferences.setPreference(SlitteApp.getAppContext(), "PREF_DYNAMIC_LINK_PARAM", null);
                    Preferences.setPreference(SlitteApp.getAppContext(), "PREF_STADTQUIZ_LINK_PARAM", null);
                }
            } else if (Preferences.getPreference(SlitteApp.getAppContext(), "PREF_STADTQUIZ_LINK_PARAM", null) != null) {
                try {
                    String data = Preferences.getPreference(SlitteApp.getAppContext(), "PREF_STADTQUIZ_LINK_PARAM", "");
                    Uri param = Uri.parse(data);

                    if (intent == null) {
                        intent = new Intent();
                    }

                    if (param != null) {
                        intent.setData(param);
                        intentAction = "INTENT_ACTION_CHAYNS_PROTOCOL";
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    Preferences.setPreference(SlitteApp.getAppContext(), "PREF_CC_LINK_PARAM", null);
                    Preferences.setPreference(SlitteApp.getAppContext(), "PREF_DYNAMIC_LINK_PARAM", null);
                    Preferences.setPreference(SlitteApp.getAppContext(), "PREF_STADTQUIZ_LINK_PARAM", null);
                }
            }

            // Unless the app comes from the background, the sliding QR scanner is closed unless
            // the link's tappAction is scan_qr, compared case-insensitively. For example,
            // ?tappAction=SCAN_QR keeps the scanner open.
            String tappAction = null;
            if (intent != null && intent.getData() != null) {
                tappAction = intent.getData().getQueryParameter("tappAction");
            }

            if(!SlitteApp.isAppFromBackground()) {
                if (tappAction == null) {
                    closeSlidingQRScanner();
                } else {
                    if (!tappAction.equalsIgnoreCase("scan_qr")) {
                        closeSlidingQRScanner();
                    }
                }
            }
        }

        // This runs after the link handling so that an intentAction replaced from a stored link is
        // the one dispatched.
        handleOnResumeAction(intent, intentAction);

        getWindow().getDecorView().findViewById(android.R.id.content);

        handleKeyboardOpened();

        if (!SlitteApp.isChaynsApp()) {
            // A bundle saved for the next resume is handed to the location fragment handler,
            // outside the main app only.
            if (createChaynsSiteOnNextResumeBundle != null) {
                handleLocationFragment(createChaynsSiteOnNextResumeBundle);
            }
        }

        // Exceptions from the unlock service never leave onResume. Bluetooth-off and missing
        // nearby permissions are logged at debug level, other unlock errors and unexpected
        // exceptions as warnings.
        try {
            //start or stop the auto unlock service depending on the bookings
            IWeechAutoUnlockServiceHandler.getInstance().startOrStopServiceBasedOnBookings(null);

        } catch (IWeechUnlockException iwEx) {
            if (iwEx.getType() == IWeechUnlockException.Type.BLUETOOTH_OFF || iwEx.getType() == IWeechUnlockException.Type.NEARBY_PERMISSIONS_NOT_GRANTED) {
                Log.d(TAG, iwEx, "startOrStopServiceBasedOnBookings: " + iwEx.getType().toString());
            } else {
                Log.w(TAG, iwEx, "startOrStopServiceBasedOnBookings iweech exception, iwEx: " + iwEx.getMsg());
            }
        } catch (Exception ex) {
            Log.w(TAG, ex, "startOrStopServiceBasedOnBookings exception");
        }
    }

    /**
     * Dispatches only when both the intent and the action are non-null. Unknown actions are
     * ignored, and the three NFC discovery actions share one handler.
     */
    private void handleOnResumeAction(Intent intent, String intentAction) {
        if (intent != null && intentAction != null) {
            switch (intentAction) {
                case "INTENT_ACTION_CHAYNS_PROTOCOL":
                    handleChaynsProtocol(intent);
                    break;
                case "INTENT_ACTION_DYNAMICLINK_PROTOCOL":
                    handleDynamicLinkProtocol(intent);
                    break;
                case "com.Renrivo.android.slitte.broadcast.BeaconNotiBroadcastReceiver.INTENT_ACTION_BEACON_NOTI":
                    handleBeaconNotification(intent);
                    break;
                case NfcAdapter.ACTION_NDEF_DISCOVERED:
                case NfcAdapter.ACTION_TAG_DISCOVERED:
                case NfcAdapter.ACTION_TECH_DISCOVERED:
                    handleNfcDiscovered(intent);
                    break;

                case "com.Renrivo.android.slitte.SPLASH_INTENT_NOTIFICATION":
                    handleSplashIntentNotification(intent);

                    break;
            }
        }
    }

}

/*
 * Keeps the currently selected tapp id and routes activity lifecycle events, back presses, QR
 * scanner results, pull-to-refresh and web button changes to that tapp's fragment and its
 * ChaynsWebView. Subclasses own fragment storage and the location-fragment handling through the
 * abstract methods. This class supplies the shared selection logic on top of them. getINSTANCE
 * lazily reads the layout mode, and in debug builds a navigation mode, then caches one subclass
 * instance. selectTapp, onPageSelectedNew and closeChaynsLocation update m_lastSelectedTappId and
 * report the switch through m_onpageChanged, which this class dereferences but never assigns.
 */
package com.Renrivo.android.slitte.navigation;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseArray;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.Renrivo.android.barcode.activities.CameraActivity;
import com.Renrivo.android.chayns.api.models.LayoutOptions;
import com.Renrivo.android.chayns.calls.action.general.RequestGeoLocationCall;
import com.Renrivo.android.chayns.calls.data.Callback;
import com.Renrivo.android.helpers.ShortcutBuilder;
import com.Renrivo.android.slitte.ExclusiveActivity;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteActivity;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.data.model.TabGroup;
import com.Renrivo.android.slitte.fragments.ChaynsLocationFragment;
import com.Renrivo.android.slitte.fragments.NewURLFragment;
import com.Renrivo.android.slitte.manager.ActionBarWebButtonManager;
import com.Renrivo.android.slitte.manager.SettingsManager;
import com.Renrivo.android.slitte.manager.TabManager;
import com.Renrivo.android.slitte.qrscanner.QRScannerActivity;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.web.ChaynsWebView;
import com.Renrivo.android.slitte.web.ChaynsWebViewCallback;
import com.Renrivo.android.slitte.web.WebDialog;
import com.renrivo.utilities.logger.Log;
import com.renrivo.utilities.logger.LogData;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseNavigationManager {
    private static final String TAG = "BaseNavigationManager";

    /**
     * Id of the tapp most callers act on; it is 0 until a page is selected or
     * setLastSelectedTappId is called. The values -200 and the david3 tapp id are redirected to
     * the info-center tapp in onActivityResult and reattachFragmentCallback.
     */
    private int m_lastSelectedTappId;

    public abstract Fragment getFragmentById(int tabID);

    public abstract SparseArray<Fragment> getFragmentsList();

    public abstract void removeFragment(int tabID);

    protected abstract Fragment getFragmentNew(int tabID);

    protected abstract Fragment setFragmentNew(int tabID);

    public abstract void update(ArrayList<TabGroup> groups);

    public abstract Fragment createChaynsLocation(Bundle args);

    public abstract ChaynsLocationFragment getOpenChaynsLocationFragment();

    public abstract ChaynsLocationFragment getChaynsLocationFragment();

    public abstract Fragment setChaynsLocationFragment(Bundle args);

    public abstract Fragment setChaynsStickyLocationFragment(Bundle args);

    public abstract boolean isChaynsLocationFragmentCreated();

    public abstract void showHideChaynsLocationFragment(int lastPageID, boolean show);

    public abstract List<Fragment> getAllFragments();

    public abstract void showFragment(Fragment fragment);

    public abstract void detachFragment(Fragment fragment);

    protected abstract void reattachFragment(Fragment fragment);

    public abstract void setShowLocation(boolean show);

    public abstract boolean isShowLocation();

    /**
     * Funcion called to clear all fragments
     */
    public abstract void clearAllFragments();

    public abstract View getRootView();

    public abstract void setFragmentsColorMode();

    public abstract void init(AppCompatActivity activity, int containerId, OnPageChanged onpageChanged);

    public abstract Fragment closeChaynsLocationFragment(int pageID);

    public abstract void hideInfoCenterFragment();

    public abstract int getInfoCenterTappId();

    /**
     * Cached singleton; clearINSTANCE resets it so that the next getINSTANCE call re-reads the
     * modes from settings.
     */
    private static BaseNavigationManager INSTANCE = null;

    private boolean fragmentDeattached;

    /**
     * Static defaults that stay in effect when the stored settings match no enum ordinal.
     */
    private static NAVIGATION_MODE m_navigationMode = NAVIGATION_MODE.NORMAL;
    private static LAYOUT_MODE m_layoutMode = LAYOUT_MODE.TITLE_IMAGE;

    protected OnPageChanged m_onpageChanged;

    public enum NAVIGATION_MODE {
        NORMAL
    }

    public enum LAYOUT_MODE {
        TITLE_IMAGE,
        WITHOUT_TITLE_IMAGE,
    }

    public static BaseNavigationManager getINSTANCE() {
        if (INSTANCE == null) {
            // The setting is matched against enum ordinals. For example, 1 selects
            // WITHOUT_TITLE_IMAGE, while 5 matches nothing and leaves m_layoutMode at its previous
            // value.
            int layoutmode = SettingsManager.getINSTANCE().getLayoutMode();

            for (int i = 0; i < LAYOUT_MODE.values().length; i++) {
                if (i == layoutmode) {
                    m_layoutMode = LAYOUT_MODE.values()[i];
                    break;
                }
            }

            if (SlitteApp.isDebug()) {
                // Only debug builds read this preference, and its default is 1. NAVIGATION_MODE
                // has a single constant with ordinal 0, so the default matches nothing and the
                // mode stays NORMAL.
                int navigationMode = Preferences.getPreference(SlitteApp.getAppContext(), "PREF_SETTINGS_INTERNAL_NAVIGATION_MODE", 1);
                for (int i = 0; i < NAVIGATION_MODE.values().length; i++) {
                    if (i == navigationMode) {
                        m_navigationMode = NAVIGATION_MODE.values()[i];
                        break;
                    }
                }
            }

            // Both branches pick NormalNavigationManager, so every navigation mode currently
            // yields the same instance.
            switch (m_navigationMode) {

                case NORMAL:
                    INSTANCE = NormalNavigationManager.getINSTANCE();
                    break;
                default:
                    INSTANCE = NormalNavigationManager.getINSTANCE();
                    break;
            }
        }
        return INSTANCE;
    }

    /**
     * Although this is an instance method, it clears the static cache shared by all callers.
     */
    public void clearINSTANCE() {
        INSTANCE = null;
    }

    public NAVIGATION_MODE getNavigationMode() {
        return m_navigationMode;
    }

    public LAYOUT_MODE getLayoutMode() {
        return m_layoutMode;
    }

    /**
     * onResume in Activity
     */
    public void onResume() {
        // facebookReload is triggered only when the current fragment is a NewURLFragment that
        // already has a web view.
        if (getFragmentNew(m_lastSelectedTappId) instanceof NewURLFragment
                && getFragmentNew(m_lastSelectedTappId) != null
                && ((NewURLFragment) getFragmentNew(m_lastSelectedTappId)).getWebView() != null) {
            ((NewURLFragment) getFragmentNew(m_lastSelectedTappId)).getWebView().facebookReload();
        }
    }

    /**
     * onRestart in Activity
     */
    public void onRestart() {
        if (getFragmentNew(m_lastSelectedTappId) instanceof NewURLFragment) {
            ChaynsWebView webView = ((NewURLFragment) getFragmentNew(m_lastSelectedTappId)).getWebView();
            if (webView != null) {
                // Tells the page that the tapp has regained focus, then restarts the web view
                // timers.
                webView.getChaynsCalls().tappVisibilityChanged("onFocus");
                webView.resumeTimers();
            }
        }
    }

    /**
     * onBackground
     */
    public void onBackground() {
        Fragment fragment = getFragmentNew(m_lastSelectedTappId);
        if (fragment instanceof NewURLFragment) {
            NewURLFragment newURLFragment = (NewURLFragment) fragment;
            // Cleanup runs only while a live GPS scan is active. It stops the live location and
            // drops the GEO_LOCATION callback, so location updates do not continue while the app
            // is in the background.
            if (newURLFragment.getWebView() != null && newURLFragment.getWebView().getChaynsCalls().isGPSScanning()) {
                newURLFragment.getWebView().getChaynsCalls().stopLiveGeoLocation();
                newURLFragment.getWebView().getChaynsCalls().removeCallback(ChaynsWebViewCallback.GEO_LOCATION);
            }
        }
    }

    /**
     * onStop in Activity
     */
    public void onStop() {
        Fragment fragment = getFragmentNew(m_lastSelectedTappId);
        if (fragment instanceof NewURLFragment) {
            ChaynsWebView webView = ((NewURLFragment) fragment).getWebView();
            if (webView != null) {
                // Signals the visibility change, then flags the tab to load again on its next
                // show. Putting a one-entry bundle back into the arguments overwrites the stored
                // TAB_ARGS_PARCEL with the updated tab.
                webView.getChaynsCalls().tappVisibilityChanged();

                Tab tab = fragment.getArguments().getParcelable("TAB_ARGS_PARCEL");

                if (tab != null) {
                    tab.setLoadOnFirstShow(true);
                    Bundle bundle = new Bundle();

                    bundle.putParcelable("TAB_ARGS_PARCEL", tab);
                    fragment.getArguments().putAll(bundle);
                }
            }
        }

        // Any fragment type reaches this step, not only a NewURLFragment, so the last tapp is
        // saved to preferences whenever the fragment carries a tab. Its arguments are dereferenced
        // directly, so fragments here must have been created with arguments.
        if (fragment != null) {
            Tab tab = fragment.getArguments().getParcelable("TAB_ARGS_PARCEL");
            if (tab != null)
                Preferences.setPreference(SlitteApp.getAppContext(), "PREF_LAST_SELECTED_TAPP", tab.getTappID());
        }
    }

    /**
     * onDestroy in Activity
     * Tabs destroyen, wenn man Activity verlässt.
     */
    public void onDestroy() {

        Fragment fragment = getFragmentNew(m_lastSelectedTappId);

        if (fragment instanceof NewURLFragment) {
            NewURLFragment newURLFragment = (NewURLFragment) fragment;
            ChaynsWebView webView = newURLFragment != null ? newURLFragment.getWebView() : null;
            // A web view that is attached to a window has its tab marked as not loaded and
            // load-on-first-show. A later show therefore loads it fresh. It is then sent onFocus
            // and its timers are resumed.
            if (webView != null && webView.isAttachedToWindow()) {
                Tab tab = fragment.getArguments().getParcelable("TAB_ARGS_PARCEL");
                if (tab != null) {
                    tab.setUrlLoaded(false);
                    tab.setLoadOnFirstShow(true);
                }
                webView.getChaynsCalls().tappVisibilityChanged("onFocus");
                webView.resumeTimers();
            }
        }
    }


    public void onActivityResult(final Intent data) {
        int david3TappId = SlitteApp.getAppContext().getResources().getInteger(R.integer.david3_tappid);

        // -200 und das David3-Tapp werden auf das InfoCenter-Tapp umgeleitet
        int tappId = (m_lastSelectedTappId == -200 || m_lastSelectedTappId == david3TappId) ? getInfoCenterTappId() : m_lastSelectedTappId;

        // The fragment is looked up under the redirected id before reattaching. The callback below
        // runs synchronously inside reattachFragmentCallback. When no fragment exists for that id,
        // the callback never runs and the scanner result is dropped.
        final Fragment currentFrag = getFragmentNew(tappId);
        reattachFragmentCallback(new Callback<Void>() {
            @Override
            public void callback(Void object) {
                if (currentFrag instanceof NewURLFragment) {
                    // A QR code extra delivers the code, plus a geo location when one was
                    // returned. Every other case, including a null intent, fires a null result, so
                    // the page still gets an answer to its scan request.
                    if (data != null
                            && data.hasExtra(CameraActivity.INTENT_QR_CODE_RESULT)
                            && ((NewURLFragment) currentFrag).getWebView() != null) {

                        RequestGeoLocationCall.GeoLocation geoLocation = null;
                        if (data.hasExtra(QRScannerActivity.INTENT_QR_GEO_RESULT)) {
                            geoLocation = (RequestGeoLocationCall.GeoLocation) data.getSerializableExtra(QRScannerActivity.INTENT_QR_GEO_RESULT);
                        }

                        ((NewURLFragment) currentFrag).getWebView().fireQRCodeResult(data.getExtras().getString(CameraActivity.INTENT_QR_CODE_RESULT), geoLocation);
                    } else if (((NewURLFragment) currentFrag).getWebView() != null) {
                        ((NewURLFragment) currentFrag).getWebView().fireQRCodeResult(null, null);
                    }
                }
            }
        });
    }

    /**
     * Kann vom aussen aufgerufen werden um das Fragment wieder in den Focus zu rufen.
     */
    public void reattachFragmentCallback(Callback<Void> callback) {
        // The neverFreeze test below uses the raw selected id, while the fragment lookup uses the
        // redirected id.
        int tappId = m_lastSelectedTappId;
        int david3TappId = SlitteApp.getAppContext().getResources().getInteger(R.integer.david3_tappid);

        tappId = (m_lastSelectedTappId == -200 || m_lastSelectedTappId == david3TappId) ? getInfoCenterTappId() : tappId;

        Fragment currentFrag = getFragmentNew(tappId);
        if (currentFrag == null) {
            return;
        }

        boolean neverFreeze = m_lastSelectedTappId == david3TappId;

        // needsReattach records whether the fragment was detached beforehand, so that the original
        // detached state can be restored after the callback.
        boolean needsReattach = false;

        // Soll niemals neu gebaut werden, also immer EventListener behalten
        if (neverFreeze) {
            // For the david3 tapp, reattachFragment is called even when the fragment is already
            // attached, which keeps its event listeners alive.
            needsReattach = currentFrag.isDetached();
            reattachFragment(currentFrag);

            // Ansonst wenn vorher neu gebaut wurde attachen
        } else if (currentFrag.isDetached()) {
            reattachFragment(currentFrag);
            needsReattach = true;
        }

        // The callback runs while the fragment is guaranteed to be attached.
        callback.callback(null);

        final Fragment fragmentToDetach = currentFrag;

        if (needsReattach) {
            // The detach is posted with zero delay rather than run directly, so it happens after
            // the current main-thread message completes. For example, a detached ordinary tapp is
            // reattached, gets the callback, and is then detached again. An attached one only
            // receives the callback. new Handler() needs a thread with a Looper.
            new Handler().postDelayed(() -> detachFragment(fragmentToDetach), 0L);
        }
    }

    /**
     * Uses the raw selected id without the info-center redirect that onActivityResult applies.
     */
    public void clearQRScannerCallback() {
        final Fragment currentFrag = getFragmentNew(m_lastSelectedTappId);
        if (currentFrag != null && currentFrag instanceof NewURLFragment) {
            if (((NewURLFragment) currentFrag).getWebView() != null) {
                ((NewURLFragment) currentFrag).getWebView().clearQRScannerCallback();
            }
        }
    }

    public void sendQRScannerResult(String qrcode) {
        final Fragment currentFrag = getFragmentNew(m_lastSelectedTappId);
        if (currentFrag != null && currentFrag instanceof NewURLFragment) {
            if (((NewURLFragment) currentFrag).getWebView() != null) {
                ((NewURLFragment) currentFrag).getWebView().fireQRCodeResult(qrcode, null);
            }
        }
    }

    /**
     * Returns true only when the web view can navigate back and has done so. False lets the caller
     * handle the back press itself.
     */
    public boolean onBackPressed() {
        Fragment fragment = getFragmentNew(m_lastSelectedTappId);
        if (fragment instanceof NewURLFragment) {
            NewURLFragment newURLFragment = (NewURLFragment) fragment;

            if (newURLFragment.getWebView() != null && newURLFragment.getWebView().canGoBack()) {
                newURLFragment.getWebView().goBack();
                return true;
            }
        }
        return false;
    }


    /**
     * Öffnet die Chayns-Location mit den übergebenen Argumenten.
     */
    public void openChaynsLocation(Bundle args) {
        // The fragment returned by the subclass is discarded here.
        setChaynsLocationFragment(args);
    }

    /**
     * has to be called, when leaving any chaynsLocationFragment (by chaynsbar, sitemap, webbuttons...)
     * closes the fragment, sets backgrounds and switches to the given page
     *
     * @param page_id the page id which you are going to open
     */
    public void closeChaynsLocation(int page_id) {
        // oldID is kept for the listener call. The tab position is reset to 0 before the tapp
        // lookup, so it is reset even when the method returns early for an unknown id.
        int oldID = m_lastSelectedTappId;

        SlitteActivity.getInstance().setSelectedTabPosition(0);

        // The tapp is looked up in TabManager first, then among the bottom tabs. An id found in
        // neither leaves the selection unchanged.
        Tab tapp = TabManager.getINSTANCE().getTapp(page_id);
        if (tapp == null) {
            tapp = SlitteActivity.getInstance().getBottomTabById(page_id);

            if (tapp == null) {
                return;
            }
        }

        if (SlitteApp.isChaynsApp()) {
            SlitteActivity.getInstance().setToolbarBackgroundColor(true);
        }

        WebDialog.getInstance().setWebViewDialogServerUrl();

        m_lastSelectedTappId = page_id;

        // The fragment returned by closing the location is preferred, with the stored fragment as
        // a fallback. The old fragment may be null when passed to the listener.
        Fragment fragment = closeChaynsLocationFragment(page_id);
        // sollte kein SiteViewFragment gebaut worden sein
        if (fragment == null) {
            fragment = getFragmentNew(page_id);
        }
        Fragment oldFragment = getFragmentNew(oldID);

        if (fragment != null) {
            m_onpageChanged.onPageChanged(fragment, oldFragment, m_lastSelectedTappId, oldID);
        }
    }

    /**
     * Benötigt um ein neus Tab auszusuchen von ausserhalb.
     */
    public void selectTapp(Tab tapp, String params, boolean forceRefreshFromAutoSelect) {
        if (tapp == null) {
            return;
        }

        // Fragments that are not NewURLFragments, and those without a web view, skip the params
        // handling and are only selected.
        Fragment newFragment = getFragmentNew(tapp.getTappID());

        if (!(newFragment instanceof NewURLFragment)) {
            onPageSelectedNew(tapp.getTappID());
            return;
        }

        ChaynsWebView webView = ((NewURLFragment) newFragment).getWebView();

        if (webView == null) {
            onPageSelectedNew(tapp.getTappID());
            return;
        }

        // In the chayns app, the first tapp of the general group toggles the location view instead
        // of loading params. An open, non-sticky location shown in the site view is closed.
        // Otherwise the location is shown and the method returns. When no location fragment exists
        // yet, it is hidden and normal selection continues.
        if (SlitteApp.isChaynsApp() && tapp.getTappID() == TabManager.getINSTANCE().findFirstTappInGroup(SlitteApp.getAppContext().getResources().getInteger(R.integer.general_group_tappid)).getTappID()) {
            if (isChaynsLocationFragmentCreated()) {
                //wenn der CHaynslocation beobachter nicht sticky ist und dieser offen dann schließe diesen so das allles auf start bleibt!!!
                if (SlitteActivity.getInstance().isChaynsSiteViewVisible() && getChaynsLocationFragment() != null && !getChaynsLocationFragment().isStickyLocation()) {
                    closeChaynsLocation(tapp.getTappID());
                } else {
                    showHideChaynsLocationFragment(tapp.getTappID(), true);
                }
                return;
            } else {
                showHideChaynsLocationFragment(tapp.getTappID(), false);
            }
        }

        boolean hasParams = params != null;

        // A reload is forced either by an auto-select refresh or by any non-null params, including
        // an empty string.
        boolean forceReload = forceRefreshFromAutoSelect || hasParams;

        webView.setAdditionalParams(params != null ? params : "");

        try {
            // The URI keeps the scheme, authority, path and fragment of the current URL and
            // replaces only the query. For example, params "?a=1" or "&a=1" become the query
            // "a=1". Null params produce no query at all.
            Uri uri = Uri.parse(webView.getUrl());
            String newQuery = params;
            if (params != null && (params.startsWith("?") || params.startsWith("&"))) {
                newQuery = params.substring(1);
            }

            // b is true when the page handled the tapp action itself. In that case the stored URL
            // param for the tapp is removed. Otherwise the next load is forced to reload as
            // needed.
            boolean b = webView.executeTappActionCallBack((new Uri.Builder()
                    .scheme(uri.getScheme()).authority(uri.getAuthority()).path(uri.getPath())
                    .encodedQuery(newQuery)
                    .fragment(uri.getFragment())).build());

            if (!b) {
                webView.setForceReloadOnNextLoad(forceReload);
            } else {
                SlitteApp.removeTappURLParam(tapp.getTappID());
            }

            onPageSelectedNew(tapp.getTappID());


            // A full reload happens only when the page did not handle the action and params were
            // given.
            if (!b && hasParams) {
                webView.reload();
            }
        } catch (Exception e) {
            onPageSelectedNew(tapp.getTappID());
            e.printStackTrace();
        }
    }

    /**
     * Muss gerufen werden um die Komponenten auf das neue Fragment umzustellen
     */
    protected void onPageSelectedNew(int tappID) {

        int oldId = m_lastSelectedTappId;
        Tab tapp = TabManager.getINSTANCE().getTapp(tappID);
        if (tapp == null) {
            tapp = SlitteActivity.getInstance().getBottomTabById(tappID);

            if (tapp == null) {
                return;
            }
        }

        // The new id is stored before the page switch. A closeChaynsLocation call below therefore
        // sees the same id as both old and new.
        m_lastSelectedTappId = tappID;

        Fragment fragment = null;

        // The chayns app gets its fragment from setFragmentNew. Other apps use the location
        // fragment, so in that case the old fragment passed to the listener is the same location
        // fragment.
        if (SlitteApp.isChaynsApp()) {
            fragment = setFragmentNew(tappID);
        } else {
            fragment = getChaynsLocationFragment();
        }
        // sollte kein SiteViewFragment gebaut worden sein
        if (fragment == null) {
            fragment = getFragmentNew(tappID);
        }

        Fragment oldFragment = SlitteApp.isChaynsApp() ? getFragmentNew(oldId) : getChaynsLocationFragment();

        // This mirrors the check in selectTapp, but decides on isShowLocation rather than
        // site-view visibility. Both of its return paths skip the listener call below.
        if (SlitteApp.isChaynsApp() && tapp.getTappID() == TabManager.getINSTANCE().findFirstTappInGroup(SlitteApp.getAppContext().getResources().getInteger(R.integer.general_group_tappid)).getTappID()) {

            if (isChaynsLocationFragmentCreated()) {
                if (isShowLocation()) {
                    closeChaynsLocation(tapp.getTappID());
                } else {
                    showHideChaynsLocationFragment(tapp.getTappID(), true);
                }
                return;
            } else {
                showHideChaynsLocationFragment(tapp.getTappID(), false);
            }
        }

        // The listener is notified only when some fragment was found. m_onpageChanged must already
        // be set by then.
        if (fragment != null) {
            m_onpageChanged.onPageChanged(fragment, oldFragment, m_lastSelectedTappId, oldId);
        }
    }

    public int getCurrentTappId() {
        return m_lastSelectedTappId;
    }


    /**
     * Speichert oder entfernt den WebButton des Tabs
     */
    public void onSaveWebButton(Tab tab, ActionBarWebButtonManager.WebButtonDataHolder webButtonDataHolder) {
        if (tab != null) {
            Fragment fragment = getFragmentNew(tab.getTappID());

            if (fragment instanceof NewURLFragment) {
                NewURLFragment urlFragment = (NewURLFragment) fragment;

                if (urlFragment.getWebView() != null) {
                    // The web button is stored or removed only when the web view's tag is a Tab
                    // equal to the given one. A null holder removes the button stored for that
                    // tapp.
                    if (urlFragment.getWebView().getTag() instanceof Tab && ((Tab) urlFragment.getWebView().getTag()).equals(tab)) {
                        if (webButtonDataHolder != null) {
                            ActionBarWebButtonManager.getInstance().putItem(tab.getTappID(), webButtonDataHolder);
                        } else {
                            ActionBarWebButtonManager.getInstance().removeItem(tab.getTappID());
                        }
                    }
                }
            }
        }
    }

    public void pullToRefresh(final boolean on) {
        // The location fragment's swipe layout takes priority. The current NewURLFragment's
        // refreshable view is used only when that fragment or its layout is missing.
        if (getChaynsLocationFragment() != null && getChaynsLocationFragment().getSwipeRefreshLayout() != null) {
            final SwipeRefreshLayout swipeRefreshLayout = getChaynsLocationFragment().getSwipeRefreshLayout();
            // The change is posted to the view's message queue instead of applied directly. A
            // NullPointerException inside the posted change is logged together with the requested
            // state.
            swipeRefreshLayout.post(() -> {
                try {
                    swipeRefreshLayout.setEnabled(on);
                } catch (NullPointerException e) {
                    Log.e(TAG, e, "NullPointerException in pullToRefresh()", new LogData().add("on", on));
                }
            });
        } else {
            Fragment fragment = getFragmentNew(m_lastSelectedTappId);
            if (fragment instanceof NewURLFragment) {
                final NewURLFragment urlFragment = (NewURLFragment) fragment;

                if (urlFragment.getRefreshableView() != null) {
                    urlFragment.getRefreshableView().post(new Runnable() {
                        @Override
                        public void run() {
                            urlFragment.getRefreshableView().setEnabled(on);
                        }
                    });
                }
            }
        }
    }

    /**
     * Only the current NewURLFragment is checked, never the location fragment. Any other fragment,
     * or a missing refreshable view, reports false.
     */
    public boolean isPTREnabled() {
        Fragment fragment = getFragmentNew(m_lastSelectedTappId);
        if (fragment instanceof NewURLFragment) {
            NewURLFragment urlFragment = (NewURLFragment) fragment;

            if (urlFragment.getRefreshableView() != null) {
                return urlFragment.getRefreshableView().getRefreshableViewEnabled();
            }
        }

        return false;
    }

    /**
     * Receives the new fragment and id first, then the old ones. The old fragment may be null.
     */
    public interface OnPageChanged {
        void onPageChanged(Fragment newFragment, Fragment oldFragment, int newTappID, int oldTappID);
    }

    public void createShortcut() {
        Fragment fragment = getFragmentNew(m_lastSelectedTappId);

        if (fragment != null) {
            // The tab is read from the fragment's arguments and passed to ShortcutBuilder as read,
            // without a null check.
            Tab tab = fragment.getArguments().getParcelable("TAB_ARGS_PARCEL");

            ShortcutBuilder.createShortcut(tab);
        }
    }

    public boolean startExclusiveView(Activity activity, Tab tappSelected) {
        // Only tabs whose layout view mode is EXCLUSIVE open ExclusiveActivity, with the tab in
        // INTENT_EXTRA_TAPP. The result is true only when startActivity returns without throwing.
        // A null activity or tab, another view mode, or a failed start yields false.
        if (activity != null && tappSelected != null && tappSelected.getLayoutOptions().getViewMode() == LayoutOptions.ViewModes.EXCLUSIVE) {
            try {
                Intent exclusiveActivityIntent = new Intent(activity, ExclusiveActivity.class);

                exclusiveActivityIntent.putExtra("INTENT_EXTRA_TAPP", tappSelected);

                activity.startActivity(exclusiveActivityIntent);
                return true;
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

    public Fragment getCurrentFragment() {
        return getFragmentNew(m_lastSelectedTappId);
    }

    public int getLastSelectedTappId() {
        return m_lastSelectedTappId;
    }

    public void setLastSelectedTappId(int selectedTappId) {
        m_lastSelectedTappId = selectedTappId;
    }

    /**
     * Both lists are ignored and an update is always reported as needed.
     */
    public boolean checkIfUpdateNeeded(ArrayList<Tab> oldTabList, ArrayList<Tab> newTabList) {
        return true;
    }
}

/*
 * Hosts one tab's web page inside a swipe-to-refresh web view and keeps that view in step with the
 * activity's header, color mode and the fragment lifecycle. onCreate reads the Tab and feature
 * flags from the arguments. onCreateView builds the layout once, creates the web view bound to the
 * tab, and either restores saved state or loads the tab URL. onPause saves the web view state into
 * m_webViewBundle, which a later onCreateView restores instead of loading again. Scroll callbacks
 * keep lastScrollY, which both the activity's header scrolling and setBackgroundColor's header
 * colors depend on. onResume delivers queued push notifications for the tab into the page as DOM
 * events.
 */
package com.Renrivo.android.slitte.fragments;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.Renrivo.android.c2dm.C2DMMessageManager;
import com.Renrivo.android.chayns.calls.action.general.DesignSettingsChanged;
import com.Renrivo.android.chayns.calls.data.push.JsonPushEventModel;
import com.Renrivo.android.colors.ColorManager;
import com.Renrivo.android.helpers.SlitteURLHelper;
import com.Renrivo.android.helpers.StaticMethods;
import com.Renrivo.android.slitte.IntercomThreadActivity;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteActivity;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.WebActivity;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.fragments.base.BaseFragment;
import com.Renrivo.android.slitte.manager.ActionBarManager;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.manager.TabManager;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.slitte.web.ChaynsSwipeToRefreshWebView;
import com.Renrivo.android.slitte.web.ChaynsWebView;
import com.Renrivo.android.slitte.web.ChaynsWebViewCallback;
import com.Renrivo.android.slitte.web.IChaynsWebView;
import com.Renrivo.android.slitte.widgets.CounterFab;
import com.google.gson.Gson;
import com.renrivo.utilities.logger.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Receives scroll events from the web view through onScroll and lets the activity drive scrolling
 * and menu state through scrollView and setMenuOpened.
 */
public class NewURLFragment extends BaseFragment implements
        ChaynsWebView.OnScrollWebViewCallback, ActionBarManager.FreakyScrolling, IChaynsWebView.CallBridge {
    private final static String TAG = NewURLFragment.class.getName();
    /**
     * Each flag is read from the arguments in onCreate and turns off one web view feature in
     * onCreateView; a missing key reads as false, so the feature stays on.
     */
    private boolean withoutPrrogressBar, withoutBackgorundIcon, withoutErrorPage, withoutLongLoadTimeout, withoutCodesAPI;
    /**
     * Vertical offset from the previous onScroll call, where 0 means the page is at the top; it is
     * used for scroll deltas and to pick header colors.
     */
    private int lastScrollY;
    /**
     * Wrapper that owns the actual ChaynsWebView; getWebView returns its inner view, so most
     * callers check both for null.
     */
    private ChaynsSwipeToRefreshWebView m_webView;
    /**
     * In kiosk mode onResume and onPause register and unregister the web view on the event bus
     * instead of resuming and pausing it.
     */
    private boolean m_IamKioskMode;

    /**
     * Root view, inflated only once in onCreateView; later calls return the same view, which works
     * because the instance is retained.
     */
    private RelativeLayout mTest;
    /**
     * Set by forceLoad so the next view build loads the URL even when the tab does not load on
     * first show; it is cleared as soon as it is used.
     */
    private boolean m_forceReload;
    /**
     * Last color mode applied, 0 for light and 1 for dark; reloadColormode compares against it so
     * it only acts on a change.
     */
    private int currentColorMode = 0;

    private ProgressBar mpbURLTabLoading;
    /**
     * Web view state captured in onPause; while it is non-null, onCreate skips the arguments and
     * onCreateView restores this state instead of loading the URL.
     */
    private Bundle m_webViewBundle;
    /**
     * True between onResume and onPause; onScroll ignores events while it is false.
     */
    private boolean mTappVisibile;
    private View m_dummyHeader;
    /**
     * True when the activity reports a small screen; the fragment then drops its top margin and
     * offsets the web view by the status bar height instead.
     */
    private boolean hideHeader = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so each creation pairs with exactly one
        // removal.
        EventBus.getInstance().register(this);
        // Retaining the instance keeps m_webView, mTest and the saved bundle across configuration
        // changes, which is why onCreateView can reuse mTest.
        setRetainInstance(true);

        Bundle args = getArguments();
        // Arguments are only applied when no saved web view state exists, so a tab restored from
        // state is not replaced by the original arguments.
        if (args != null && m_webViewBundle == null) {
            try {
                mTab = args.getParcelable("TAB_ARGS_PARCEL");
                withoutPrrogressBar = args.getBoolean("TAB_WITOUT_PROGRESS_BAR");
                withoutBackgorundIcon = args.getBoolean("TAB_WITOUT_BACKGOUND_ICON");
                withoutErrorPage = args.getBoolean("TAB_WITHOUT_ERROR_PAGE");
                withoutLongLoadTimeout = args.getBoolean("TAB_WITHOUT_LONG_LOAD_TIMEOUT");
                withoutCodesAPI = args.getBoolean("TAB_WITHOUT_CODES_API");

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // set Tab not loaded
        if (getWebView() != null && (getWebView().getTag() instanceof Tab)) {
            ((Tab) (getWebView().getTag())).setUrlLoaded(false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final Tab tTab;

        // The whole build is guarded, so a retained fragment whose view already exists returns it
        // untouched.
        if (mTest == null) {
            mTest = (RelativeLayout) inflater.inflate(R.layout.url_tapp_fragment,
                    container, false);

            RelativeLayout rlTappPlaceholderContainer = mTest.findViewById(R.id.rlTappPlaceholderContainer);

            RelativeLayout.LayoutParams rlParams = (RelativeLayout.LayoutParams) rlTappPlaceholderContainer.getLayoutParams();

            try {
                // Top margin depends on the host: an intercom thread with an action bar gets 0,
                // and the main activity gets the dimension margin unless the screen is small. Cast
                // failures are only printed, so the rest of the layout still runs.
                if (getActivity() instanceof IntercomThreadActivity && (((AppCompatActivity) getActivity()).getSupportActionBar() != null)) {
                    FrameLayout.LayoutParams container_layoutParams = (FrameLayout.LayoutParams) mTest.getLayoutParams();
                    container_layoutParams.topMargin = 0;
                } else if (getActivity() instanceof SlitteActivity) {
                    int topMargin = (int) getResources().getDimension(R.dimen.newurlfragment_top_margin);
                        hideHeader = SlitteActivity.getInstance().getIsScreenSmall();
                        topMargin = (hideHeader) ? 0 : topMargin;
                        RelativeLayout.LayoutParams mTestParams = (RelativeLayout.LayoutParams) mTest.getLayoutParams();
                        mTestParams.topMargin = topMargin;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }



            // The placeholder is pushed down only when the tab manager shows a title image.
            if (TabManager.getINSTANCE().isWithTitleImage()) {

                rlParams.topMargin = (int) getResources().getDimension(R.dimen.placeholder_top_margin);

            } else {
                rlParams.topMargin = 0;
            }

            mpbURLTabLoading = (ProgressBar) mTest
                    .findViewById(R.id.pbURLTabLoading);
            CounterFab fabWebView = (CounterFab) mTest.findViewById(R.id.fabWebView);

            // A tab already attached to the existing web view's tag takes precedence over the tab
            // from the arguments.
            if (getWebView() != null && getWebView().getTag() instanceof Tab) {
                tTab = (Tab) getWebView().getTag();
            } else {
                tTab = mTab;
            }


            // Halves the alpha of the title color and keeps its RGB; for example, an alpha of 255
            // becomes round(127.5) = 128.
            int barTitleColor = getColorWithAlpha(ColorManager.getINSTANCE().getTitle(), 0.5f);

            // Tabs flagged as chayns ID tapps get a white progress bar background, and all others
            // get the configured color.
            mpbURLTabLoading.setBackgroundColor(tTab.isChaynsIdTapp() ? 0xffffffff : ColorManager.getINSTANCE().getProgressBarBackground());

            mpbURLTabLoading.getProgressDrawable().setColorFilter(barTitleColor, PorterDuff.Mode.SRC_ATOP);


            rlTappPlaceholderContainer.setTag(tTab);

            // The previous web view is destroyed before the new wrapper replaces m_webView.
            if (getWebView() != null) {
                getWebView().destroy();
            }

            // Nulling happens before the wrapper is constructed so that it receives null, and the
            // later code checks mpbURLTabLoading for null before touching it.
            if (withoutPrrogressBar) {
                mpbURLTabLoading = null; // m_webView hides the progressbar if set to null
            }
            // The wrapper gets the placeholder container, the progress bar, the FAB, this fragment
            // as call bridge, and the tab it shows.
            m_webView = new ChaynsSwipeToRefreshWebView(getActivity(), rlTappPlaceholderContainer, mpbURLTabLoading, fabWebView, this, tTab);

            m_webView.setOverScrollMode(View.OVER_SCROLL_NEVER);

            // The three feature flags can only be applied when the inner view is a ChaynsWebView.
            if (m_webView.getRefreshView() != null) {
                m_webView.getRefreshView().setOverScrollMode(View.OVER_SCROLL_NEVER);
                if (m_webView.getRefreshView() instanceof ChaynsWebView) {
                    ChaynsWebView chaynsWebView = m_webView.getRefreshView();
                    if (withoutErrorPage) {
                        chaynsWebView.disableChaynsWebViewClientErrorPage();
                    }
                    if (withoutLongLoadTimeout) {
                        chaynsWebView.disableChaynsWebViewClientLongLoadTimeout();
                    }
                    if (withoutCodesAPI) {
                        chaynsWebView.doNotLoadChaynsCodesAPI();
                    }
                }
            }
            rlTappPlaceholderContainer.setVisibility(View.VISIBLE);

            ImageView itvTappBackground = (ImageView) rlTappPlaceholderContainer
                    .findViewById(R.id.itvTappBackground);

            // The tapp background image is shown only in the chayns app.
            if (SlitteApp.isChaynsApp()) {

                if (TabManager.getINSTANCE().findFirstTappInGroup(SlitteApp.getAppContext().getResources().getInteger(R.integer.general_group_tappid)) != null) {

                    TabManager.getINSTANCE().findFirstTappInGroup(SlitteApp.getAppContext().getResources().getInteger(R.integer.general_group_tappid)).getTappID();
                }
                itvTappBackground.setVisibility(View.VISIBLE);
            }

            if (SlitteApp.isChaynsApp() && container != null && getActivity() instanceof SlitteActivity) {
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) container.getLayoutParams();
                final float scale = Resources.getSystem().getDisplayMetrics().density;
                int statusBarHeight = SlitteApp.getStatusBarHeight();
            }

            LinearLayout.LayoutParams webViewParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

            // When the header is hidden, the web view is offset by the status bar height;
            // resizeHeaderFragment applies the same rule later.
            webViewParams.topMargin =  (hideHeader && getActivity() instanceof SlitteActivity) ? SlitteApp.getStatusBarHeight() : 0;

            m_webView.setLayoutParams(webViewParams);

            // This has to run after m_webView is assigned, because setBackgroundColor does nothing
            // while it is null.
            setBackgroundColor();

            m_dummyHeader = mTest.findViewById(R.id.llUrlTappContainer);
            RelativeLayout llUrlTappContainer = (RelativeLayout) mTest
                    .findViewById(R.id.llUrlTappContainer);
            // The web view becomes visible only once it is added to this container inside the root
            // view.
            llUrlTappContainer.addView(m_webView);


            // A kiosk flag set before the view existed was only stored, so it is pushed to the new
            // web view here.
            if (getWebView() != null) {
                getWebView().setIamKioskMode(m_IamKioskMode);
            }


            // With an injected header, the refresh spinner is placed between the action bar height
            // and 50 px below it, and scroll events are routed to onScroll.
            if (tTab.isInjectHeader()) {
                m_webView.setProgressViewOffset(true, ActionBarManager.getActionBarHeight(), ActionBarManager.getActionBarHeight() + 50);
                m_webView.getRefreshView().setOnScrollListener(this);
                // the progress bar is null when the tab has none
                if (mpbURLTabLoading != null) {
                    RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) mpbURLTabLoading.getLayoutParams();
                    mpbURLTabLoading.setLayoutParams(layoutParams1);
                }
            }
            // The marker is matched case-insensitively anywhere in the URL and turns off pull to
            // refresh.
            if (tTab.getUrl() != null && tTab.getUrl().toLowerCase().contains("##disablepulltorefresh##")) {
                m_webView.disablePullToRefresh(false);
            }
            // A tab marked as loaded but with no saved state would show an empty page, so it is
            // reset and loaded again below.
            if (m_webViewBundle == null && tTab.isUrlLoaded()) {
                // wenn keine Daten von bundle da sind muss url neu geladen werden
                tTab.setUrlLoaded(false);
                ((Tab) (getWebView().getTag())).setUrlLoaded(false);
            }

            // Loads only if the tab is not yet loaded and either loads on first show or was
            // forced; otherwise any saved state is restored, and with none the view stays empty.
            if (!tTab.isUrlLoaded() && (tTab.loadOnFirstShow() || m_forceReload)) {
                m_forceReload = false;
                if (m_webViewBundle != null) {
                    m_webView.restoreState(m_webViewBundle);
                } else {

                    // The chayns app loads the plain URL; other apps add request headers.
                    if (SlitteApp.isChaynsApp()) {
                        getWebView().loadUrl(tTab.getUrl());
                    } else {
                        // add Authentication header to request
                        Map<String, String> extraHeaders = new HashMap<>();
                        // The bearer header is added only when a web token exists, but the version
                        // code header is always sent.
                        String token = LoginManager.getInstance().getWebToken();
                        if (token != null) {
                            extraHeaders.put("Authorization", "Bearer " + token);
                        }

                        extraHeaders.put("X-mychanys", "" + StaticMethods.getVersionCode(SlitteApp.getAppContext()));
                        getWebView().loadUrl(tTab.getUrl(), extraHeaders);
                    }
                    ((Tab) (getWebView().getTag())).setUrlLoaded(true);
                }
            } else {
                // Restores history and page state saved in onPause without marking the tab as
                // loaded.
                if (m_webViewBundle != null) {
                    m_webView.restoreState(m_webViewBundle);
                }
            }
        }
        return mTest;
    }

    /**
     * Picks dark (1) when, in the chayns app inside the main activity, the location color mode is
     * dark for any tab other than ID 393112, or the device is in dark mode; otherwise it picks
     * light (0). On a change it sends the mode to the page's registered design callback, or
     * reloads the tab URL when no callback is registered.
     */
    public void reloadColormode() {
        int colorMode = 0;
        if (SlitteApp.isChaynsApp() && SlitteActivity.getInstance() != null) {
            if (getActivity() instanceof SlitteActivity) {
                // - Darkmode Wert wird auf Colormode gesetzt
                // - oder checkt ob darkmode an sein m√ºsste bei Android Devices

                if (((mTab == null || mTab.getTappID() != 393112)
                        && SlitteActivity.getInstance() != null && SlitteActivity.getInstance().getLocationColorMode() == ColorManager.MODE.DARK)
                        || SlitteApp.isDarkModeOn(SlitteActivity.getInstance())) {
                    colorMode = 1;
                } else {
                    colorMode = 0;
                }
            }
        }
        // Nothing happens when there is no web view or the mode is unchanged.
        if (getWebView() != null && colorMode != currentColorMode) {
            if (getWebView().getChaynsCalls() != null && getWebView().getChaynsCalls().hasCallback(ChaynsWebViewCallback.DESIGN_SETTING_CHANGE)) {
                try {
                    DesignSettingsChanged.DesignSettingsResponse response = new DesignSettingsChanged.DesignSettingsResponse(colorMode);

                    getWebView().getChaynsCalls().getCallback(ChaynsWebViewCallback.DESIGN_SETTING_CHANGE)
                            .callback(response);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Log.e(TAG, ex, "Update color exception");
                }
            } else {
                getWebView().loadUrl(SlitteURLHelper.replaceURLParams(mTab.getUrl()));
            }
            // The mode is recorded even if the callback threw, so the same change is not retried.
            currentColorMode = colorMode;
        }
    }

    /**
     * Sets the web view, the root view and the activity header to light, dark or transparent
     * colors. At scroll offset 0 the header matches the page background with no border; once
     * scrolled, it uses the nav bar background and border colors. It then sets the status bar text
     * color and records the applied mode in currentColorMode.
     */
    public void setBackgroundColor() {
        if (m_webView != null && getActivity() != null) {

            getResources().getColor(R.color.fragment_background_light_mode);
            int colorModeValue = 0;
            if (SlitteApp.isChaynsApp() && SlitteActivity.getInstance() != null
                    && (getActivity() instanceof SlitteActivity || getActivity() instanceof IntercomThreadActivity || getActivity() instanceof WebActivity)) {

                // light mode unless the location color mode or the device is dark
                if ((SlitteActivity.getInstance() == null || SlitteActivity.getInstance().getLocationColorMode() != ColorManager.MODE.DARK)
                        && !SlitteApp.isDarkModeOn(SlitteActivity.getInstance())) {
                    m_webView.setBackgroundColor(getResources().getColor(R.color.fragment_background_light_mode));
                    mTest.setBackgroundColor(getResources().getColor(R.color.fragment_background_light_mode));
                    int headerColor = 0;
                    int buttonBorderColor;

                    if (SlitteActivity.getInstance() != null) {
                        if (lastScrollY == 0) {

                            headerColor = getResources().getColor(R.color.fragment_background_light_mode);
                            buttonBorderColor = 0;
                        } else {
                            buttonBorderColor = getResources().getColor(R.color.custom_bootom_nav_bar_border_light_mode);
                            headerColor = getResources().getColor(R.color.custom_bootom_nav_bar_background_light_mode);
                        }

                        SlitteActivity.getInstance().setHeaderBackground(headerColor, buttonBorderColor);
                        SlitteActivity.getInstance().setHeaderTextColor(Color.BLACK);
                    }

                    colorModeValue = 0;
                } else {
                    m_webView.setBackgroundColor(getResources().getColor(R.color.fragment_background_dark_mode));
                    mTest.setBackgroundColor(getResources().getColor(R.color.fragment_background_dark_mode));

                    int headerColor = 0;
                    int buttonBorderColor;

                    if (lastScrollY == 0) {

                        headerColor = getResources().getColor(R.color.fragment_background_dark_mode);
                        buttonBorderColor = 0;
                    } else {
                        buttonBorderColor = getResources().getColor(R.color.custom_bootom_nav_bar_border_dark_mode);
                        headerColor = getResources().getColor(R.color.custom_bootom_nav_bar_background_dark_mode);
                    }

                    SlitteActivity.getInstance().setHeaderBackground(headerColor, buttonBorderColor);
                    SlitteActivity.getInstance().setHeaderTextColor(Color.WHITE);
                    colorModeValue = 1;
                }
            } else {
                // Outside the chayns app or its listed activities, backgrounds are transparent and
                // the status bar call gets true, as in dark mode.
                m_webView.setBackgroundColor(Color.TRANSPARENT);
                mTest.setBackgroundColor(Color.TRANSPARENT);
                colorModeValue = 1;
                if (SlitteActivity.getInstance() != null) {
                    SlitteActivity.getInstance().setHeaderBackground(Color.TRANSPARENT, Color.TRANSPARENT);
                    SlitteActivity.getInstance().setHeaderTextColor(Color.WHITE);}
                }
            SlitteApp.setStatusBarTextColor(getActivity(), colorModeValue == 1);
            // Shares currentColorMode with reloadColormode, so a later reload only acts when the
            // mode really differs.
            currentColorMode = colorModeValue;
            }
        }

    /**
     * Injects the header into the page again, then re-applies the spinner offset and a progress
     * bar top margin equal to the action bar height. This is done only when the tab injects a
     * header and a progress bar exists.
     */
    public void recalculateView() {
        if (getWebView() != null) {
            getWebView().injectHeader();
            if (mTab != null && mTab.isInjectHeader() && m_webView != null && mpbURLTabLoading != null) {
                m_webView.setProgressViewOffset(true, ActionBarManager.getActionBarHeight(), ActionBarManager.getActionBarHeight() + 50);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mpbURLTabLoading.getLayoutParams();
                layoutParams.setMargins(0, ActionBarManager.getActionBarHeight(), 0, 0);
                mpbURLTabLoading.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * Sets a 10 px bottom margin so the web view is laid out again, then sets the margin back
     * after 100 ms to its previous value. This must run on a thread with a Looper,
     * because it creates a Handler.
     */
    public void forceRerenderWebview() {
        try {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) m_webView.getLayoutParams();
            // The previous margin is captured so the delayed runnable can set it back.
            final Integer old = params.bottomMargin;
            params.bottomMargin = 10;
            m_webView.setLayoutParams(params);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) m_webView.getLayoutParams();
                    p.bottomMargin = old;
                }
            }, 100);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Tears down the inner web view and then unregisters from the event bus, each in its own try
     * block so that a failure in one still lets the other and super.onDestroy run.
     */
    @Override
    public void onDestroy() {
        try {
            if (m_webView != null) {
                ChaynsWebView webView = m_webView.getRefreshView();
                if (webView != null) {
                    webView.removeAllViews();
                    webView.clearHistory();
                    webView.clearCache(true);
                    webView.destroy();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            EventBus.getInstance().unregister(this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Returns early without a tab or with an empty URL; chayns ID tapps get a transparent root
     * view.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        Log.v(TAG, "onActivityCreated");
        super.onActivityCreated(savedInstanceState);

        if (savedInstanceState != null) {
            Log.v(TAG, "savedInstanceState war nicht null");
        }

        if (mTab == null) {
            Log.w(TAG, "onActivityCreated - Args waren null!");
            return;
        }
        if (TextUtils.isEmpty(mTab.getUrl())) {
            Log.w(TAG, "onActivityCreated - Kein URLTab");
            return;
        }

        if (mTab != null && mTab.isChaynsIdTapp()) {
            if (getView() != null)
                getView().setBackgroundColor(Color.TRANSPARENT);
        }
    }

    /**
     * Does nothing before the view is built, outside the main activity, or when the screen size
     * state is unchanged. A small screen removes the top margin, offsets the web view by the
     * status bar height and sets the status bar from the dark mode check. A large screen restores
     * the dimension margin and a zero web view offset.
     */
    public void resizeHeaderFragment(boolean screenSmall) {
        if (mTest == null || !(getActivity() instanceof SlitteActivity) || hideHeader == screenSmall)
            return;
        hideHeader = screenSmall;

        int topMargin = (int) getResources().getDimension(R.dimen.newurlfragment_top_margin);
        int marginContainer = 0;
        if (hideHeader) {
            topMargin = 0;
            marginContainer = SlitteApp.getStatusBarHeight();
            boolean darkMode = SlitteApp.isDarkModeOn(getActivity()) || (SlitteActivity.getInstance() != null && SlitteActivity.getInstance().getLocationColorMode() == ColorManager.MODE.DARK);
            SlitteApp.setStatusBarColor(getActivity(), darkMode);
            SlitteApp.setStatusBarTextColor(getActivity(), darkMode);

        }
        RelativeLayout.LayoutParams mTestParams = (RelativeLayout.LayoutParams) mTest.getLayoutParams();
        mTestParams.topMargin = topMargin;

        RelativeLayout.LayoutParams p1 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        p1.topMargin = marginContainer;

        if (m_webView != null) {
            m_webView.setLayoutParams(p1);
        }
    }

///Fragmentlifecycle
    @Override
    public void onResume() {
            super.onResume();

            // Marks the fragment visible so onScroll starts handling events.
            mTappVisibile = true;
            // The current tapp ID is updated only when the fragment is visible in the main
            // activity.
            if (mTab != null && isVisible() && getActivity() instanceof SlitteActivity) {
                SlitteApp.setCurrentTappId(mTab.getTappID());
                TabManager.getINSTANCE().setCurrentTappId(mTab.getTappID());
            }
            if (getWebView() != null) {
                try {
                    // Outside kiosk mode, timers and the page resume only while visible; in kiosk
                    // mode the web view is registered on the event bus and onPause unregisters it.
                    if (!m_IamKioskMode) {
                        if (isVisible()) {
                            getWebView().resumeTimers();
                            getWebView().onResume();
                        }
                    } else {
                        try {
                            EventBus.getInstance().register(getWebView());
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            // Queued pushes are delivered only for a positive tapp ID and a page that is not
            // loading; getAndRemove ensures each one is delivered once.
            if (mTab != null && mTab.getTappID() > 0 && m_webView != null && m_webView.getRefreshView() != null && !m_webView.getRefreshView().isWebViewLoading()) {

                ArrayList<JsonPushEventModel> pushModel = C2DMMessageManager.getInstance().getAndRemoveGroupedNotifications(String.valueOf(mTab.getTappID()));

                if (pushModel != null && pushModel.size() > 0) {

                    for (JsonPushEventModel item : pushModel) {
                        if (item != null) {
                            // Builds a bubbling CustomEvent named chaynsPush, attaches the
                            // notification as JSON in chaynsData and dispatches it on window.
                            String eventScript = "var chaynsEventPush = new CustomEvent('chaynsPush',{bubbles: true});" +
                                    "if (typeof chaynsEventPush != 'undefined'){" +
                                    "chaynsEventPush.chaynsData = " + new Gson().toJson(item)+ ";" +
                                    "window.dispatchEvent(chaynsEventPush);" +
                                    "}";
                            // A javascript: URL is percent-decoded before it runs, so each % is
                            // escaped; for example, "50%" is sent as "50%25" and runs as "50%".
                            getWebView().loadUrl("javascript:" + eventScript.replace("%", "%25"));
                        }
                    }
                }
            }
        }

        /**
         * Scales only the alpha channel and keeps RGB; for example, 0xFF336699 with ratio 0.5
         * gives alpha 128, which is 0x80336699.
         */
        private int getColorWithAlpha ( int color, float ratio){
            int newColor = 0;
            int alpha = Math.round(Color.alpha(color) * ratio);
            int r = Color.red(color);
            int g = Color.green(color);
            int b = Color.blue(color);
            newColor = Color.argb(alpha, r, g, b);
            return newColor;
        }

        /**
         * Returns the largest power of two that keeps the halved image above both requested sizes,
         * or 1 when the image does not exceed them. For example, 4000x3000 requested at 1000x750
         * has halves of 2000x1500; 2000 > 1000 and 1500 > 750 give 2, then 1500 / 2 = 750 is not
         * above 750, so it returns 2.
         */
        private int calculateInSampleSize (BitmapFactory.Options options,
        int reqWidth, int reqHeight){
            // Raw height and width of image
            final int height = options.outHeight;
            final int width = options.outWidth;
            int inSampleSize = 1;

            if (height > reqHeight || width > reqWidth) {

                final int halfHeight = height / 2;
                final int halfWidth = width / 2;

                // Calculate the largest inSampleSize value that is a power of 2 and keeps both
                // height and width larger than the requested height and width.
                while ((halfHeight / inSampleSize) > reqHeight
                        && (halfWidth / inSampleSize) > reqWidth) {
                    inSampleSize *= 2;
                }
            }
            return inSampleSize;
        }

        /**
         * Decodes twice: the first pass reads only the bounds into options, and the second decodes
         * pixels at the computed sample size.
         */
        private Bitmap decodeSampledBitmap (String imagePath,
        int reqWidth, int reqHeight){

            // First decode with inJustDecodeBounds=true to check dimensions
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imagePath, options);

            // Calculate inSampleSize
            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

            // Decode bitmap with inSampleSize set
            options.inJustDecodeBounds = false;
            return BitmapFactory.decodeFile(imagePath, options);
        }

        /**
         * Outside kiosk mode, the page is paused at once, but timers are paused only if the app is
         * still out of the foreground one second later. Kiosk mode instead unregisters the web
         * view from the event bus.
         */
        @Override
        public void onPause () {
            super.onPause();

            mTappVisibile = false;

            if (getWebView() != null) {

                try {
                    if (!m_IamKioskMode) {

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!SlitteApp.isActivityInForeground()) {
                                    if (getWebView() != null) {
                                        getWebView().pauseTimers();
                                    }
                                }
                            }
                        }, 1000);

                        getWebView().onPause();
                    } else {
                        try {
                            EventBus.getInstance().unregister(getWebView());
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // State is saved on every pause under the same key as the tab argument, so
                // onCreate and onCreateView treat it as restorable state.
                m_webViewBundle = new Bundle();
                Tab tTab = (Tab) getWebView().getTag();
                m_webViewBundle.putParcelable("TAB_ARGS_PARCEL", tTab);
                getWebView().saveState(m_webViewBundle);
            }
        }

        /**
         * Returns the inner ChaynsWebView, or null before onCreateView has created the wrapper.
         */
        public ChaynsWebView getWebView () {
            if (m_webView != null) {
                return m_webView.getRefreshView();
            } else {
                return null;
            }
        }

        public ChaynsSwipeToRefreshWebView getRefreshableView () {
            return m_webView;
        }

        /**
         * False before the wrapper exists.
         */
        public boolean getRefreshableViewEnabled () {
            return m_webView != null && m_webView.isEnabled();
        }

        /**
         * Before the web view exists only mTab is set, and onCreateView later attaches it as the
         * tag.
         */
        public void setTab (Tab tab){
            mTab = tab;

            if (getWebView() == null) {
                return;
            }

            getWebView().setTag(mTab);
        }

        /**
         * The flag is only read while the view is being built for the first time, so it has no
         * effect once mTest exists.
         */
        public void forceLoad () {
            m_forceReload = true;
        }

        /**
         * While hidden, events are ignored. Leaving offset 0 calls changeHeaderColor(true) and
         * returning to 0 calls changeHeaderColor(false). The activity then gets the negated delta
         * unless the menu is open; for example, 100 to 140 reports (-40, 140). lastScrollY is
         * updated in every handled event.
         */
        @Override
        public void onScroll ( int scrollX, int scrollY){
            if (!mTappVisibile) {
                return;
            }

            if (SlitteActivity.getInstance() != null && mTab != null) {

                if (lastScrollY == 0) {
                    SlitteActivity.getInstance().changeHeaderColor(true);
                } else {
                    if (scrollY == 0) {
                        SlitteActivity.getInstance().changeHeaderColor(false);
                    }
                }
            }

            SlitteActivity slitteActivity = null;

            if (getActivity() instanceof SlitteActivity) {
                slitteActivity = (SlitteActivity) getActivity();
            }

            if (slitteActivity != null && !TabManager.getINSTANCE().getMenuOpened()) {
                slitteActivity.onTappScroll(-(scrollY - lastScrollY), scrollY);
            }

            lastScrollY = scrollY;
        }

        /**
         * Re-applies the background color and reports the current scroll position to the activity.
         */
        public void onVisible () {
            if (!(getActivity() instanceof SlitteActivity)) {
                return;
            }

            SlitteActivity slitteActivity = (SlitteActivity) getActivity();
            ChaynsWebView wv = getWebView();

            if (wv == null) {
                return;
            }

            // Reports the offset as if scrolled down from the top; for example, an offset of 300
            // reports (-300, 300), and the top reports (0, 0).
            setBackgroundColor();
            int scrollY = wv.getScrollY();
            if (scrollY > 0) {
                wv.scrollTo(0, scrollY);
                slitteActivity.onTappScroll(-scrollY, scrollY);
            } else {
                wv.scrollTo(0, 0);
                slitteActivity.onTappScroll(0, 0);
            }
        }


        /**
         * Stores the flag for a web view built later and pushes it to the current one if there is
         * one.
         */
        public void setIamKioskMode ( boolean m_IamKioskMode){
            this.m_IamKioskMode = m_IamKioskMode;
            if (getWebView() != null) {
                getWebView().setIamKioskMode(m_IamKioskMode);
            }
        }

        /**
         * Scrolls vertically only, and the horizontal offset is reset to 0.
         */
        @Override
        public void scrollView ( int scrollY){
            if (getWebView() == null) {
                return;
            }
            getWebView().scrollTo(0, scrollY);
        }

        @Override
        public void setMenuOpened ( boolean menuOpend){
            this.menuOpend = menuOpend;
        }

        /**
         * This fragment reserves no extra margin for the floating action button.
         */
        @Override
        public int getFABMargin () {
            return 0;
        }
    }

/*
 * Shows one location site in a web view that sits inside a pull-to-refresh container, and keeps
 * the host activity informed while the fragment animates in and out. onCreate reads the launch
 * options from the arguments. onCreateView builds the view tree once. The three-argument
 * loadLocationUrl first resolves redirects with a HEAD request, then stores the final URL and
 * calls the no-argument loadLocationUrl, which holds the load back until onViewCreated has run.
 * Lifecycle and configuration callbacks keep the dark or light background and the page's colour
 * mode in step with the app. An error overlay is built and styled on its first show and is reused
 * after that.
 */
package com.Renrivo.android.slitte.fragments;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.Renrivo.android.chayns.calls.action.general.DesignSettingsChanged;
import com.Renrivo.android.colors.ColorManager;
import com.Renrivo.android.helpers.StaticMethods;
import com.Renrivo.android.icons.iconify.FAIcon;
import com.Renrivo.android.icons.iconify.FAIconManager;
import com.Renrivo.android.icons.iconify.Iconify;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteActivity;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.slitte.web.ChaynsLocationWebView;
import com.Renrivo.android.slitte.web.ChaynsWebViewCallback;
import com.renrivo.utilities.logger.Log;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class ChaynsLocationFragment extends Fragment {

    private static final String TAG = ChaynsLocationFragment.class.getName();

    /**
     * URL the web view loads; after the three-argument loadLocationUrl finishes, it is replaced by
     * the redirect-resolved URL plus the postfix.
     */
    private String locationUrl;
    private ChaynsLocationWebView m_webView;
    private boolean withAnim;
    /**
     * Flipped at the start of every fragment animation; it is preset to true when no enter
     * animation is requested, so the next animation, an exit, flips it to false.
     */
    private boolean isShown;

    private View vChaynsSite;
    private boolean login;
    private String siteId;
    private boolean forceSelectLocation;
    private String mainColor;
    private String _colorMode; // colorMode variable sends as "1" = dark "2" = pure to sitejs

    /**
     * Cached result of getColorMode; once set, it wins over _colorMode, so a new colour mode
     * passed in extras is not parsed while this is non-null.
     */
    private ColorManager.MODE colorMode; ///colorMode definition for BottomNavigationBar coloring
    private boolean stickyLocation;
    private int fragmentTappId;
    private boolean isWebviewPaused = false;
    private boolean noPushNotification;
    /**
     * Last dark flag (1 or 0) that reloadColormode handled; it starts at 0, so a first call in
     * light mode counts as unchanged and reloads the page.
     */
    private int currentColorMode = 0;
    private String chaynsSiteMainColor;
    /**
     * When true, onCreateView does not start the load, and a caller must invoke loadLocationUrl
     * later.
     */
    private boolean preventLoadURLOnCreate = false;
    private boolean isViewCreated = false;
    /**
     * Set when a load is requested before onViewCreated; onViewCreated then runs that load once.
     */
    private boolean shouldLoadLocationURLAfterCreate = false;
    private ConstraintLayout clErrorContent;
    /**
     * Pending HEAD call; onDestroy cancels it so that its callbacks return without loading into a
     * destroyed web view.
     */
    private Call resolveLocationRequest;
    private SwipeRefreshLayout mySwipeRefreshLayout;
    private ImageView centerIcon;
    private ViewGroup containerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // With no arguments every option keeps its Java default and locationUrl stays null, so
        // loadLocationUrl() returns without loading anything.
        if (arguments != null) {
            locationUrl = arguments.getString("INTENT_EXTRA_URL_EXTERN");
            _colorMode = arguments.getString("INTENT_COLOR_MODE");
            chaynsSiteMainColor = arguments.getString("INTENT_MAIN_COLOR");
            // The animation flag defaults to true when the key is absent.
            withAnim = arguments.getBoolean("BUNDLE_SHOW_ANIMATION_IN", true);
            if (!withAnim) {
                isShown = true;
            }
            noPushNotification = arguments.getBoolean("INTENT_NOPUSHNOTIFICATION");
            login = arguments.getBoolean("INTENT_LOGIN");
            forceSelectLocation = arguments.getBoolean("BUNDLE_FORCE_SELECT_LOCATION");
            siteId = arguments.getString("INTENT_SITEID");
            stickyLocation = arguments.getBoolean("BUNDLE_STICKY_LOCATION", false);
            fragmentTappId = arguments.getInt("INTENT_FRAGMENT_TAPPID");
            preventLoadURLOnCreate = arguments.getBoolean("INTENT_ASYNC_LOAD_URL", false);
        }
    }

    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return mySwipeRefreshLayout;
    }
    public ImageView getCenterIcon() {
        return centerIcon;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view tree, web view and loaded page are created only on the first call; later calls
        // return the same root view.
        if (vChaynsSite == null) {
            vChaynsSite = inflater.inflate(R.layout.dialog_layout, container, false);
            mySwipeRefreshLayout = vChaynsSite.findViewById(R.id.swipeContainer);
            // The cast requires the swipe container's parent in dialog_layout to be a
            // LinearLayout.
            LinearLayout.LayoutParams swipeContainerParams = (LinearLayout.LayoutParams) mySwipeRefreshLayout.getLayoutParams();


            if (SlitteApp.isChaynsApp()) {
                // In the chayns app, the top margin moves the content below the status bar.
                swipeContainerParams.topMargin = SlitteApp.getStatusBarHeight();
            }
            mySwipeRefreshLayout.setFitsSystemWindows(true);

            // Pull-to-refresh reloads the page that is currently shown.
            mySwipeRefreshLayout.setOnRefreshListener(() -> {
                if (null != m_webView) {
                    m_webView.reload();
                }
            });

            m_webView = new ChaynsLocationWebView(getActivity());
            LinearLayout.LayoutParams webViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            if (m_webView.getParent() == null)
                mySwipeRefreshLayout.addView(m_webView, webViewParams);

            // Dark when the system dark mode is on, or when the activity reports DARK as the
            // location's colour mode.
            setBackgroundColor(SlitteApp.isDarkModeOn(getActivity()) || (SlitteActivity.getInstance() != null && SlitteActivity.getInstance().getLocationColorMode() == ColorManager.MODE.DARK));
            centerIcon = vChaynsSite.findViewById(R.id.centerIcon);

            // This needs the SlitteActivity singleton to exist when the view is first created.
            SlitteActivity.getInstance().setChaynsWebviewSettings();
            // isViewCreated is still false at this point, so this call only sets
            // shouldLoadLocationURLAfterCreate, and the real load starts in onViewCreated.
            if (!preventLoadURLOnCreate)
                loadLocationUrl();

            // No enter animation will run, so the activity gets the show-animation start and end
            // calls at once, in that order.
            if (!withAnim) {
                SlitteActivity.getInstance().onLocationAnimationInStart();
                SlitteActivity.getInstance().onLocationAnimationInEnd();
            }
        }
        return vChaynsSite;
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Reapplies the background whenever the fragment is shown again, because the colour mode
        // may have changed while it was hidden.
        if (!hidden)
            setBackgroundColor(SlitteApp.isDarkModeOn(getActivity()) || (SlitteActivity.getInstance() != null && SlitteActivity.getInstance().getLocationColorMode() == ColorManager.MODE.DARK));
    }

    /**
     * Acts only in the chayns app and only for the fragment whose tapp id equals the david3_tappid
     * resource; for any other fragment it does nothing.
     */
    private void setBackgroundColor(boolean isDarkMode) {
        if (!SlitteApp.isChaynsApp())
            return;
        if (getActivity() != null && getFragmentTappId() == getActivity().getResources().getInteger(R.integer.david3_tappid)) {
            if(vChaynsSite == null)
                return;
            // The background is posted to the main looper, so it is applied on a later loop pass,
            // while the status bar text colour is set at once on the calling thread.
            new Handler(Looper.getMainLooper()).post(() -> {
                if (!isDarkMode)
                    vChaynsSite.setBackgroundColor(getResources().getColor(R.color.fragment_background_light_mode));
                else
                    vChaynsSite.setBackgroundColor(getResources().getColor(R.color.fragment_background_dark_mode));
            });
            SlitteApp.setStatusBarTextColor(getActivity(), isDarkMode);
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A night-mode value that is neither YES nor NO leaves the background unchanged.
        switch (newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK) {
            case Configuration.UI_MODE_NIGHT_YES:
                // In system night mode the background goes dark only if the system colour mode
                // preference is enabled; the preference defaults to true.
                if (Preferences.getPreference(SlitteApp.getAppContext(), "PREF_ENABLE_SYSTEMCOLORMODE", true)) {
                    setBackgroundColor(true);
                } else
                    setBackgroundColor(false);
                break;

            case Configuration.UI_MODE_NIGHT_NO:
                if (SlitteActivity.getInstance() != null && SlitteActivity.getInstance().getNavigationManager() != null) {
                    // Get current user view fragment to know which colormode should be
                    ChaynsLocationFragment openChaynsLocationFragment = SlitteActivity.getInstance().getNavigationManager().getOpenChaynsLocationFragment();
                    if (openChaynsLocationFragment != null && openChaynsLocationFragment.getColorMode() == ColorManager.MODE.DARK)
                        setBackgroundColor(true);
                    else
                        setBackgroundColor(false);
                } else
                    setBackgroundColor(false);
                break;
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The flag is set before the deferred load runs so that loadLocationUrl proceeds instead
        // of deferring again.
        isViewCreated = true;
        if (shouldLoadLocationURLAfterCreate) {
            shouldLoadLocationURLAfterCreate = false;
            loadLocationUrl();
        }
    }

    /**
     * An empty URI returns before any field changes; each extras key that is present overrides its
     * field, and each absent key keeps the current value.
     */
    public void loadLocationUrl(String locationUri, String postfix, Bundle extras) {
        if (TextUtils.isEmpty(locationUri))
            return;
        if (extras != null) {
            locationUrl = extras.getString("INTENT_EXTRA_URL_EXTERN", locationUrl);
            _colorMode = extras.getString("INTENT_COLOR_MODE", _colorMode);
            chaynsSiteMainColor = extras.getString("INTENT_MAIN_COLOR", chaynsSiteMainColor);
            withAnim = extras.getBoolean("BUNDLE_SHOW_ANIMATION_IN", withAnim);
            noPushNotification = extras.getBoolean("INTENT_NOPUSHNOTIFICATION", noPushNotification);
            login = extras.getBoolean("INTENT_LOGIN", login);
            forceSelectLocation = extras.getBoolean("BUNDLE_FORCE_SELECT_LOCATION", forceSelectLocation);
            siteId = extras.getString("INTENT_SITEID", siteId);
            stickyLocation = extras.getBoolean("BUNDLE_STICKY_LOCATION", stickyLocation);
            fragmentTappId = extras.getInt("INTENT_FRAGMENT_TAPPID", fragmentTappId);
            preventLoadURLOnCreate = extras.getBoolean("INTENT_ASYNC_LOAD_URL", preventLoadURLOnCreate);
        }
        ChaynsLocationFragment fragment = this;
        // Short timeouts (500 ms connect, 1 s read) make a slow network fall back quickly to the
        // given URI through onFailure.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(500, TimeUnit.MILLISECONDS)
                .readTimeout(1, TimeUnit.SECONDS)
                .addInterceptor(fragment::onOnIntercept);

        // Only headers are requested; OkHttp follows redirects by default, so the response's
        // request URL is the final address.
        resolveLocationRequest = builder.build()
                .newCall(new Request.Builder()
                        .url(locationUri)
                        .cacheControl(new CacheControl.Builder().maxAge(10, TimeUnit.DAYS).build())
                        .head()
                        .build());
        // These callbacks run on an OkHttp worker thread; the no-argument loadLocationUrl posts
        // the actual load to the web view.
        resolveLocationRequest.enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                // A cancelled call, as after onDestroy, loads nothing.
                if (call.isCanceled()) {
                    Log.v(TAG, "openLocationRequest was canceled");
                    return;
                }
                Log.w(TAG, e, "openLocationRequest failed");
                String redirectUrl = locationUri;
                if (postfix != null)
                    redirectUrl += postfix;
                locationUrl = redirectUrl;
                loadLocationUrl();
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                if (call.isCanceled()) {
                    Log.v(TAG, "openLocationRequest was canceled");
                    return;
                }
                String redirectUrl = locationUri;
                // Any status other than 200, such as 301 left unfollowed or 404, loads the given
                // URI plus the postfix.
                if (response.code() != 200) {
                    // unexpected status, keep the given url
                    if (postfix != null)
                        redirectUrl += postfix;
                    locationUrl = redirectUrl;
                    loadLocationUrl();
                } else {
                    redirectUrl = response.request().url().toString();
                    if (postfix != null)
                        redirectUrl += postfix;
                    // use the final url after any redirects
                    locationUrl = redirectUrl;
                    loadLocationUrl();
                }
            }
        });
    }

    /**
     * Adds a Bearer Authorization header only when a web token exists, always sends the app
     * version code, and sends chayns-login as 1 or 0 from the login option.
     */
    public void loadLocationUrl() {
        if (TextUtils.isEmpty(locationUrl))
            return;

        // shouldLoadLocationURLAfterCreate is reset by onViewCreated when it runs the deferred
        // load, so later view recreations do not load again.
        if (!isViewCreated) {
            // The load is deferred because m_webView may not exist yet, or may not be attached,
            // before the view is created.
            shouldLoadLocationURLAfterCreate = true;
            return;
        }

        Map<String, String> extraHeaders = new HashMap<>();

        String webToken = LoginManager.getInstance().getWebToken();
        if (webToken != null)
            extraHeaders.put("Authorization", "Bearer " + webToken);

        extraHeaders.put("X-mychanys", "" + StaticMethods.getVersionCode(SlitteApp.getAppContext()));
        extraHeaders.put("chayns-login", String.valueOf(login ? 1 : 0));
        // Posting runs loadUrl on the web view's thread even when called from the OkHttp callback;
        // locationUrl is read when the runnable runs, not when it is posted.
        m_webView.post(() -> m_webView.loadUrl(locationUrl, extraHeaders, siteId, forceSelectLocation));
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // With no animation resource no listener is attached, so isShown is not toggled and the
        // activity gets no animation calls.
        if (nextAnim == 0) {
            return null;
        }

        Animation anim = AnimationUtils.loadAnimation(getActivity(), nextAnim);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Each animation start flips the state: an enter animation moves it from false to
                // true, and an exit animation moves it back.
                isShown = !isShown;
                if (getActivity() instanceof SlitteActivity) {
                    if (isShown) {
                        ((SlitteActivity) getActivity()).onLocationAnimationInStart();
                    } else {
                        ((SlitteActivity) getActivity()).onLocationAnimationOutStart();
                    }
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (getActivity() instanceof SlitteActivity) {
                    android.util.Log.d("LOC-DEBUG", "onAnimationEnd isShown: " + isShown);
                    // The activity hears that the show finished only if the fragment is marked
                    // shown and both the web view and the root view are visible; in every other
                    // case it is told that the hide finished.
                    if (isShown && m_webView.getVisibility() == View.VISIBLE && vChaynsSite.getVisibility() == View.VISIBLE) {
                        ((SlitteActivity) getActivity()).onLocationAnimationInEnd();
                    } else {
                        ((SlitteActivity) getActivity()).onLocationAnimationOutEnd(true);
                    }
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        return anim;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Reset so that a fragment attached again is treated as hidden until its next enter
        // animation.
        isShown = false;
        android.util.Log.d("LOC-DEBUG", "onDetach isShown: " + isShown);
    }

    public ChaynsLocationWebView getWebView() {
        return m_webView;
    }

    @Override
    public void onDestroy() {
        // Cancelling makes the callbacks of the pending HEAD request return early instead of
        // loading into the web view torn down below.
        if (resolveLocationRequest != null && !resolveLocationRequest.isCanceled())
            resolveLocationRequest.cancel();
        if (getWebView() != null) {
            // The teardown blanks and stops the page, drops queued handler messages, pauses the
            // view and detaches it from its parent before destroy(), which Android requires to
            // come after removal from the view hierarchy.
            getWebView().loadUrl("about:blank");
            getWebView().stopLoading();
            if (getWebView().getHandler() != null)
                getWebView().getHandler().removeCallbacksAndMessages(null);
            getWebView().onPause();
            getWebView().destroyDrawingCache();
            getWebView().removeAllViews();
            ViewGroup parent = (ViewGroup) getWebView().getParent();
            if (parent != null) {
                parent.removeView(getWebView());
            }
            getWebView().setWebChromeClient(null);
            getWebView().setWebViewClient(null);
            getWebView().setTag(null);
            getWebView().clearHistory();
            getWebView().destroy();
        }
        isShown = false;
        super.onDestroy();
    }

    /***
     * Color mode here refers to chayns mode , 1 dark / 2 pure  ; 0 light :
     * Check if app is dark mode on, or location set to DARK mode, to inform chayns.
     */
    public void reloadColormode() {
        // 1 only in the chayns app with an existing activity whose location mode is DARK or whose
        // system dark mode is on; otherwise 0, so PURE (2) is never sent from here.
        int isDarkMode = SlitteApp.isChaynsApp() && SlitteActivity.getInstance() != null && (SlitteActivity.getInstance().getLocationColorMode() == ColorManager.MODE.DARK
                || SlitteApp.isDarkModeOn(SlitteActivity.getInstance()))
                ? 1 : 0;
        if (getWebView() == null)
            return;

        // The page hears the change through its design-setting callback only when the flag differs
        // from currentColorMode and that callback is registered; for example, 0 then 1 with a
        // callback sends 1, while no callback or an unchanged value reloads the current URL with
        // the app's URL parameters.
        if (getWebView() != null && getWebView().getChaynsCalls() != null && isDarkMode != currentColorMode
                && getWebView().getChaynsCalls().hasCallback(ChaynsWebViewCallback.DESIGN_SETTING_CHANGE)) {
            try {
                DesignSettingsChanged.DesignSettingsResponse response = new DesignSettingsChanged.DesignSettingsResponse(isDarkMode);
                getWebView().getChaynsCalls().getCallback(ChaynsWebViewCallback.DESIGN_SETTING_CHANGE).callback(response);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, e, "Update color exception");
            }
        } else {
            // Otherwise load the web site again with updated url params
            if (getWebView() != null)
                getWebView().loadUrl(getWebView().addUrlParams(getWebView().getUrl()));
        }
        // The new flag is stored even when the callback threw, so the next call compares against
        // it.
        currentColorMode = isDarkMode;
    }

    public boolean isStickyLocation() {
        return stickyLocation;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        Log.v(TAG, "onActivityCreated");
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The background is refreshed on every resume, but timers, the web view and the event bus
        // registration resume only while the fragment is visible, so a hidden fragment keeps
        // isWebviewPaused true.
        setBackgroundColor(SlitteApp.isDarkModeOn(getActivity()) || (SlitteActivity.getInstance() != null && SlitteActivity.getInstance().getLocationColorMode() == ColorManager.MODE.DARK));
        if (getWebView() != null) {
            try {
                if (this.isVisible()) {
                    getWebView().resumeTimers();
                    getWebView().onResume();
                    EventBus.getInstance().register(getWebView());
                    isWebviewPaused = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getWebView() != null) {
            try {
                // Pausing and unregistering happen on every pause, whether or not onResume
                // registered the web view.
                isWebviewPaused = true;
                getWebView().onPause();
                EventBus.getInstance().unregister(getWebView());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A null _colorMode returns LIGHT without caching it, so a value supplied later is still
     * parsed; "0" maps to LIGHT, "1" to DARK, "2" to PURE, and any other string to LIGHT, and each
     * parsed result is cached.
     */
    public ColorManager.MODE getColorMode() {
        if (colorMode != null)
            return colorMode;

        String _colorMode = this._colorMode;
        if (_colorMode == null)
            return ColorManager.MODE.LIGHT;
        switch (_colorMode) {
            case "0":
                this.colorMode = ColorManager.MODE.LIGHT;
                break;
            case "1":
                this.colorMode = ColorManager.MODE.DARK;
                break;
            case "2":
                this.colorMode = ColorManager.MODE.PURE;
                break;
            default:
                this.colorMode = ColorManager.MODE.LIGHT;
        }
        return this.colorMode;
    }

    /**
     * Passing null clears the cache, so the next getColorMode call parses _colorMode again.
     */
    public void setColorMode(ColorManager.MODE colorMode) {
        this.colorMode = colorMode;
    }

    public String getMainColor() {
        return chaynsSiteMainColor;
    }

    public void setMainColor(String mainColor) {
        this.chaynsSiteMainColor = mainColor;
    }

    public int getFragmentTappId() {
        return fragmentTappId;
    }

    public boolean isWebviewPaused() {
        return isWebviewPaused;
    }

    /**
     * Return the view of the Fragment
     */
    public View getVChaynsSite() {
        return vChaynsSite;
    }


    /**
     * The first call finds and styles the overlay and stores it in clErrorContent; later calls
     * only replay the fade-in, so colour changes after the first show are not applied. vChaynsSite
     * must already exist.
     */
    public void showErrorPage() {
        if (clErrorContent == null) {
            ConstraintLayout clErrorContent = vChaynsSite.findViewById(R.id.errorContent);
            this.clErrorContent = clErrorContent;
            TextView errorText = clErrorContent.findViewById(R.id.errorText);
            Button errorButton = this.clErrorContent.findViewById(R.id.errorButton);
            ImageView errorIcon = this.clErrorContent.findViewById(R.id.errorIcon);
            // Fills the colorMode cache from _colorMode before styling.
            if (colorMode == null && _colorMode != null) {
                getColorMode();
            }
            // Tapp id -700 forces PURE, and this stays in colorMode, so getColorMode returns PURE
            // afterwards.
            if (fragmentTappId == -700)
                colorMode = ColorManager.MODE.PURE;

            int mainColor;
            // A null or unparseable main colour falls back to the app's default scheme colour.
            try {
                mainColor = Color.parseColor(chaynsSiteMainColor);
            } catch (Exception e) {
                mainColor = SlitteApp.getDefaultColorSchemeColor();
            }
            // For the background a null colorMode counts as LIGHT, while the icon and text below
            // treat null like DARK and use white.
            int backgroundColor = getTappBackground(colorMode == null ? ColorManager.MODE.LIGHT : colorMode, chaynsSiteMainColor);
            this.clErrorContent.setBackgroundColor(backgroundColor);
            FAIcon icon = FAIconManager.getInstance(SlitteApp.getAppContext()).getFAIcon("fa-wifi-slash");
            errorIcon.setImageDrawable(FAIconManager.getInstance(SlitteApp.getAppContext()).getIconDrawable(SlitteApp.getAppContext(), icon, Iconify.FAIconStyle.SOLID, R.dimen.bottom_navigation_chayns_icon_width,
                    colorMode == null || colorMode == ColorManager.MODE.DARK ? ColorManager.COLORS.WHITE.getColor() : mainColor,
                    false,
                    0));
            errorIcon.setAlpha(0.3f);
            if (colorMode == null || colorMode == ColorManager.MODE.DARK) {
                errorText.setTextColor(ColorManager.COLORS.WHITE.getColor());
            } else {
                errorText.setTextColor(ColorManager.COLORS.BLACK.getColor());
            }
            Drawable drawable = SlitteApp.getAppContext().getDrawable(R.drawable.rounded_corner);
            if (drawable != null) {
                // The button is tinted with a mix of the main colour and white, weighted 0.88 in
                // DARK mode and 0.77 otherwise.
                drawable.setColorFilter(ColorManager.getINSTANCE().calculateColor(
                        (colorMode == ColorManager.MODE.DARK) ? 0.88f : 0.77f,
                        mainColor, ColorManager.COLORS.WHITE.getColor()), PorterDuff.Mode.SRC_ATOP);
                errorButton.setBackground(drawable);
            }
            // Retry fades out the text, button and icon and reloads the page; the overlay itself
            // stays until hideErrorPage runs.
            errorButton.setOnClickListener(view -> {
                Animation error404_out = AnimationUtils.loadAnimation(SlitteApp.getAppContext(), R.anim.fade_out);
                error404_out.setInterpolator(new DecelerateInterpolator());
                errorText.startAnimation(error404_out);
                errorButton.startAnimation(error404_out);
                errorIcon.startAnimation(error404_out);
                if (null != m_webView)
                    m_webView.reload();
            });
        }
        if (clErrorContent != null) {

            TextView errorText = this.clErrorContent.findViewById(R.id.errorText);
            Button errorButton = this.clErrorContent.findViewById(R.id.errorButton);
            ImageView errorIcon = this.clErrorContent.findViewById(R.id.errorIcon);

            Animation error404_in = AnimationUtils.loadAnimation(SlitteApp.getAppContext(), R.anim.fade_in);
            error404_in.setInterpolator(new DecelerateInterpolator());
            errorText.startAnimation(error404_in);
            errorButton.startAnimation(error404_in);
            errorIcon.startAnimation(error404_in);
            // Alpha is reset to 1 because hideErrorPage leaves it at 0.
            clErrorContent.setAlpha(1f);
            clErrorContent.setVisibility(View.VISIBLE);
        }
    }

    public void hideErrorPage() {
        // Does nothing if the overlay was never shown.
        if (clErrorContent != null) {
            // Alpha 0 hides the overlay at once; the fade-out only decides when it becomes GONE
            // and stops taking layout space.
            clErrorContent.setAlpha(0f);
            Animation error404_out = AnimationUtils.loadAnimation(SlitteApp.getAppContext(), R.anim.fade_out);
            error404_out.setInterpolator(new DecelerateInterpolator());
            error404_out.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (clErrorContent != null)
                        clErrorContent.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            clErrorContent.startAnimation(error404_out);
        }
    }

    /**
     * With given ColorManager.MODE (colorMode) and HEX color (mainColor) as an argument,
     * returns the mainColor with required alpha values.
     *
     * @return calculated color value as int or WHITE
     */
    private int getTappBackground(ColorManager.MODE mode, String mainColor) {
        // A null main colour gives plain white whatever the mode.
        if (mainColor == null)
            return Color.WHITE;

        int defaultBgColor = 0;
        float alphaValue = 0;

        // LIGHT uses a white base with weight 0.07, DARK uses BACKGROUND10 with 0.1, and PURE uses
        // white with weight 0.
        switch (mode) {
            case LIGHT:
                defaultBgColor = ColorManager.COLORS.WHITE.getColor();
                alphaValue = 0.07f;
                break;
            case DARK:
                defaultBgColor = ColorManager.COLORS.BACKGROUND10.getColor();
                alphaValue = 0.1f;
                break;
            case PURE:
                defaultBgColor = ColorManager.COLORS.WHITE.getColor();
                break;
        }

        try {
            Log.v("TAG", "mainColor: " + mainColor);
            return ColorManager.getINSTANCE().calculateColor(alphaValue, Color.parseColor(mainColor), defaultBgColor);
        } catch (Exception e) {
            Log.w(TAG, e);
            // When the main colour string cannot be parsed, white replaces it in the same mix.
            return ColorManager.getINSTANCE().calculateColor(alphaValue, Color.WHITE, defaultBgColor);
        }
    }

    /**
     * Proceeds with the request once and returns a copy of the network response whose body is
     * replaced by the response's text form.
     */
    private Response onOnIntercept(Interceptor.Chain chain) throws IOException {
        Response response = null;
        try {

            Request request = chain.request();
            response = chain.proceed(request);
            return response.newBuilder()
                    .body(ResponseBody.create(
                            response.body().contentType(),
                            response.toString()
                    ))
                    .build();
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Reached only when the first attempt threw a timeout or another IOException; the request
        // is tried once more, and a failure there propagates so that the enqueue callback's
        // onFailure runs.
        return chain.proceed(chain.request());
    }
}

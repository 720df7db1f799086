/*
 * Handles part of the main screen's behaviour: fading the header and its border, reacting to bus
 * events, switching admin and user mode, building the side-menu footer, and forwarding scroll and
 * pull-to-refresh requests to the current fragment. Login and logout events from the Otto bus run
 * UI work through runOnUiThread and m_handler. That work rebuilds the bottom navigation by
 * clearing currentBottomTabs and reloads the current web view. The header fade keeps its running
 * animators in fields, so a new request cancels the running fade and chains a reverse fade from
 * the end callback. m_navigationManager and m_handler must be set before any of these handlers
 * run.
 */
package com.Renrivo.android.slitte;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.hardware.SensorEventListener;
import android.os.Handler;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.IconTextView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import com.Renrivo.android.chayns.api.models.Imprint;
import com.Renrivo.android.chayns.calls.action.general.TobitLoginCall;
import com.Renrivo.android.colors.ColorManager;
import com.Renrivo.android.helpers.StaticMethods;
import com.Renrivo.android.icons.iconify.Iconify;
import com.Renrivo.android.interfaces.IClientVersionChecker;
import com.Renrivo.android.sdk.login.tobit.models.UACGroup;
import com.Renrivo.android.slitte.data.FileManager;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.events.OnLoggedInEvent;
import com.Renrivo.android.slitte.events.OnLoggedOutEvent;
import com.Renrivo.android.slitte.events.OnNetworkChangeEvent;
import com.Renrivo.android.slitte.events.OnSelectTapEvent;
import com.Renrivo.android.slitte.fragments.NewURLFragment;
import com.Renrivo.android.slitte.fragments.base.OnTappScrollInterface;
import com.Renrivo.android.slitte.manager.ActionBarManager;
import com.Renrivo.android.slitte.manager.FontManager;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.manager.SettingsManager;
import com.Renrivo.android.slitte.manager.SnackbarManager;
import com.Renrivo.android.slitte.manager.TabManager;
import com.Renrivo.android.slitte.navigation.BaseNavigationManager;
import com.Renrivo.android.slitte.network.events.OnUserImageChanged;
import com.Renrivo.android.slitte.nlevellist.NLevelAdapter;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.slitte.web.ChaynsLocationWebView;
import com.Renrivo.android.slitte.web.ChaynsWebView;
import com.Renrivo.android.slitte.web.IChaynsWebView;
import com.Renrivo.android.slitte.web.call.ChaynsUIFactory;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.squareup.otto.Subscribe;
import com.renrivo.utilities.logger.Log;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SlitteActivity extends BaseFragmentActivity implements
        IClientVersionChecker,
        BaseNavigationManager.OnPageChanged,
        OnTappScrollInterface,
        BaseFragmentActivity.IActivityResult,
        NLevelAdapter.IActivityInfo,
        IChaynsWebView.AdContainerListener,
        SensorEventListener {
    //TAG for logcat
    final static String TAG = SlitteActivity.class.getName();

    /**
     * Tapp id that onLoggedOutEvent selects as a FIRSTTAPP event when the current tapp is no
     * longer accessible after logout.
     */
    static public int firstTappId;

    public Handler m_handler = null;

    public BaseNavigationManager m_navigationManager = null;

    /**
     * Set to Admin only by toggleAdminMode when it changes a group, and back to User by
     * toggleUserMode or logout.
     */
    private Globals.eUserModes m_userMode = Globals.eUserModes.User;

    /**
     * Chooses between the light and dark colour palettes used by changeHeaderColor.
     */
    private ColorManager.MODE locationColorMode = ColorManager.MODE.LIGHT;

    private BottomNavigationView bottomNavigationView;
    /**
     * Nulled by the login and logout handlers when the bottom menu already has items, so
     * setBottomNavigationItemsV2 rebuilds it.
     */
    private ArrayList<Tab> currentBottomTabs;

    private Map<String, String> headers;

    public ListView tabsListView;
    private RelativeLayout rlHeaderContainer;

    private String siteId;

    private View rlHeaderContainerBorder;

    private View footer;

    private boolean mShowNoSitesView;

    /**
     * Non-null while a header fade is running, which is how changeHeaderColor detects a fade in
     * progress; the header's end callback clears it.
     */
    ValueAnimator headerAnimation;
    ValueAnimator headerBorderAnimation;
    /**
     * Set when a running fade is cancelled; the header's end callback consumes it once and starts
     * the reverse fade.
     */
    boolean restartHeaderAnimation;

    /**
     * Fades the header background and its border between the fragment background and the header colors
     *
     * @param isFadingIn true to fade towards the header colors, false to fade back to the fragment background
     */
    public void changeHeaderColor(final boolean isFadingIn) {
        if (rlHeaderContainer != null && rlHeaderContainerBorder != null) {
            if (headerAnimation != null) {
                // an animation is still running, cancel it and restart in the opposite direction once it ended
                restartHeaderAnimation = true;
                // The border goes first: the header's cancel starts the new fade, which replaces
                // both animators.
                headerBorderAnimation.cancel();
                headerAnimation.cancel();
                // The argument of this call is not used: the restart always runs opposite to the
                // cancelled fade, so requesting a fade-in again while one runs ends in a fade-out.
                return;
            }

            int fragmentBackground = getResources().getColor(R.color.fragment_background_light_mode);
            int headerBackground = Color.WHITE;
            int borderColor = getResources().getColor(R.color.custom_bootom_nav_bar_border_light_mode);

            // Light mode fades between the light fragment background and white; dark mode uses
            // dark variants for all three colours.
            if (locationColorMode == ColorManager.MODE.DARK) {
                fragmentBackground = getResources().getColor(R.color.fragment_background_dark_mode);
                headerBackground = getResources().getColor(R.color.custom_bootom_nav_bar_background_dark_mode);
                borderColor = getResources().getColor(R.color.custom_bootom_nav_bar_border_dark_mode);
            }

            final int headerEndColor;
            final int borderEndColor;

            // A fade-in goes from the fragment background to the header and border colours; a
            // fade-out reverses both, so both views end on the fragment background.
            if (isFadingIn) {
                headerAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), fragmentBackground, headerBackground);
                headerBorderAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), fragmentBackground, borderColor);
                headerEndColor = headerBackground;
                borderEndColor = borderColor;
            } else {
                headerAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), headerBackground, fragmentBackground);
                headerBorderAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), borderColor, fragmentBackground);
                headerEndColor = fragmentBackground;
                borderEndColor = fragmentBackground;
            }

            long duration = getResources().getInteger(R.integer.header_animation_duration);
            headerAnimation.setDuration(duration);
            headerBorderAnimation.setDuration(duration);

            headerAnimation.addUpdateListener(animation -> rlHeaderContainer.setBackgroundColor((Integer) animation.getAnimatedValue()));
            headerBorderAnimation.addUpdateListener(animation -> rlHeaderContainerBorder.setBackgroundColor((Integer) animation.getAnimatedValue()));

            // A cancel snaps the header to this fade's end colour, so a reverse fade starts from a
            // known colour. For example, a cancelled fade-in jumps to white in light mode, then
            // fades back out from white.
            headerAnimation.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationCancel(Animator animation) {
                    rlHeaderContainer.setBackgroundColor(headerEndColor);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // ValueAnimator also calls onAnimationEnd after onAnimationCancel, so this
                    // runs for both finished and cancelled fades and is where the chained restart
                    // happens.
                    headerAnimation = null;
                    if (restartHeaderAnimation) {
                        restartHeaderAnimation = false;
                        changeHeaderColor(!isFadingIn);
                    }
                }
            });

            headerBorderAnimation.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // The border is shown as soon as a fade-in starts, so its colour change is
                    // visible from the first frame.
                    if (isFadingIn) {
                        rlHeaderContainerBorder.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    rlHeaderContainerBorder.setBackgroundColor(borderEndColor);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    headerBorderAnimation = null;
                    // This also runs after a cancel, so a cancelled fade-out hides the border
                    // before the restarted fade-in shows it again on start.
                    if (!isFadingIn) {
                        rlHeaderContainerBorder.setVisibility(View.GONE);
                    }
                }
            });

            // Both animators share the same duration from resources, so the header and border
            // reach their end colours together.
            headerAnimation.start();
            headerBorderAnimation.start();
        }
    }

    @Subscribe
    public void onLoggedInEvent(final OnLoggedInEvent _event) {
        Log.v(TAG, "onLoggedInEvent");
        // Profile image refresh and web view reload only happen for a successful or existing
        // login; the check-in dialog below is queued for every login event.
        if (_event.getLoginState() == TobitLoginCall.STATES.SUCCESS || _event.getLoginState() == TobitLoginCall.STATES.ALREADY_LOGGED_IN) {
            InputStream is = null;

            // For Facebook logins, the profile picture is downloaded synchronously on the thread
            // that delivered the event.
            if (LoginManager.getInstance().isFBLoggedIn()) {
                try {
                    URL url = new URL(LoginManager.getInstance().getFacebookProfilePicture());

                    HttpURLConnection con = (HttpURLConnection) url.openConnection();

                    con.connect();

                    if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        is = con.getInputStream();
                        // Reads through a 5 * 1024 = 5120 byte buffer while FileManager writes the
                        // stream to disk.
                        BufferedInputStream bis = new BufferedInputStream(is, 5 * 1024);

                        // The image is written to a temporary file and only renamed to the final
                        // name after a complete save. OnUserImageChanged is posted only when both
                        // the save and the rename succeed.
                        if (FileManager.saveFile(FileManager.getImagePath(SlitteApp.getAppContext(), FileManager.eImageTypes.facebookProfileImage, "userimage_tmp.jpg"), bis)) {
                            if (FileManager.renameFile(FileManager.getImagePath(SlitteApp.getAppContext(), FileManager.eImageTypes.facebookProfileImage, "userimage_tmp.jpg"), FileManager.getImagePath(SlitteApp.getAppContext(), FileManager.eImageTypes.facebookProfileImage, "facebookimage.jpg"))) {
                                EventBus.getInstance().post(new OnUserImageChanged(true));
                            }
                        }

                    }

                } catch (Exception e) {
                    // Any failure in the download is printed and dropped; no image event is
                    // posted, and the finally block still closes the stream.
                    e.printStackTrace();
                } finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    // A zero delay still queues the work behind messages already waiting on the
                    // handler's looper rather than running it inline.
                    m_handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {

                            // reset the cached bottom tabs so the bottom navigation gets rebuilt
                            if (bottomNavigationView != null && bottomNavigationView.getMenu().size() > 0) {
                                currentBottomTabs = null;
                            }

                            try {

                                if (SlitteApp.isChaynsApp()) {
                                        setBottomNavigationItemsV2();
                                }

                                int currentTappId = TabManager.getINSTANCE().getCurrentTappId();

                                if (SlitteApp.isChaynsApp()) {

                                    Fragment currentFragment = m_navigationManager.getCurrentFragment();

                                    // Only a NewURLFragment's web view is reloaded and resumed.
                                    // Other fragment types get no login notification here.
                                    if (currentFragment instanceof NewURLFragment) {
                                        ChaynsWebView webView = ((NewURLFragment) currentFragment)
                                                .getWebView();

                                        if (webView != null) {
                                            webView.reload();
                                            webView.onResume();
                                            webView.resumeTimers();
                                            webView.getChaynsCalls().tappVisibilityChanged("onFocus");

                                            // The current tapp id is read before the reload and
                                            // reselected, so the bottom navigation highlight
                                            // matches the reloaded page.
                                            setSelectedTabItem(currentTappId);
                                            webView.onLoggedInEvent(_event);
                                        }
                                    }
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }, 0);
                }
            });
        }

        // Whether the activity is in the foreground is checked when the runnable runs, not when
        // the event arrives.
        m_handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (SlitteApp.isActivityInForeground()) {
                    showCheckinDialog();
                }
            }
        }, 0);
    }


    @Subscribe
    public void onLoggedOutEvent(OnLoggedOutEvent event) {
        // Leaving admin mode on logout also deactivates the admin group through toggleUserMode.
        if (m_userMode != Globals.eUserModes.User) {
            m_userMode = Globals.eUserModes.User;
            toggleUserMode();
        }

        runOnUiThread(new Runnable() {

            @Override
            public void run() {

                // reset the cached bottom tabs so the bottom navigation gets rebuilt
                if (bottomNavigationView != null && bottomNavigationView.getMenu().size() > 0) {
                    currentBottomTabs = null;
                }

                if (SlitteApp.isChaynsApp()) {
                        setBottomNavigationItemsV2();
                }
            }
        });

        // After logout the current tapp may need a login. In that case the no-sites view is hidden
        // if shown, and selection falls back to firstTappId.
        if (!TabManager.getINSTANCE().isTabAccessable(TabManager.getINSTANCE().getCurrentTappId())) {
            if (mShowNoSitesView)
            setShowNoSitesView(false, true);
            OnSelectTapEvent event1 = new OnSelectTapEvent(firstTappId, null, OnSelectTapEvent.TapEventType.FIRSTTAPP, false);
            onSelectTabEvent(event1);
        }
    }


    private void toggleAdminMode(boolean reactIfAlreadySet) {
        Log.v(TAG, "toggleAdminMode");

        boolean requestReload = false;

        if (SlitteApp.getUACGroups() != null) {

            // Every entry with group id 1 is checked, so duplicates are all updated.
            for (int i = 0; i < SlitteApp.getUACGroups().size(); i++) {

                // group 1 is the admin group
                if (SlitteApp.getUACGroups().get(i).getGroupID() == 1) {

                    // Runs only when the group's state differs from the argument, and then sets it
                    // to the argument. For example, with inactive and true, the group becomes
                    // active and a reload is requested.
                    if (SlitteApp.getUACGroups().get(i).isActive() != reactIfAlreadySet) {
                        reactIfAlreadySet = !SlitteApp.getUACGroups().get(i).isActive();
                        SlitteApp.getUACGroups().get(i).setActive(reactIfAlreadySet);
                        requestReload = true;
                    }
                }
            }
        }


        // When nothing changed, the mode and NFC are left untouched.
        if (requestReload) {
            m_userMode = Globals.eUserModes.Admin;

            disableNFC();
        }
    }


    private void toggleUserMode() {
        Log.v(TAG, "toggleUserMode");
        if (SlitteApp.getUACGroups() != null) {

            for (int i = 0; i < SlitteApp.getUACGroups().size(); i++) {

                // group 1 is the admin group
                if (SlitteApp.getUACGroups().get(i).getGroupID() == 1) {

                    // Unlike toggleAdminMode, this deactivates unconditionally and always switches
                    // to User mode and disables NFC.
                    SlitteApp.getUACGroups().get(i).setActive(false);
                }
            }
        }

        m_userMode = Globals.eUserModes.User;

        disableNFC();
    }


    @Override
    public void pullToRefresh(boolean enable, ChaynsUIFactory.WebviewType type) {
        // The web view type is ignored; every request goes to the navigation manager.
        m_navigationManager.pullToRefresh(enable);
    }

    @Override
    public boolean isPTREnabled(ChaynsUIFactory.WebviewType type) {
        // Only the main web view can report pull-to-refresh as enabled; every other type reports
        // false.
        if (type == ChaynsUIFactory.WebviewType.MAIN_WEBVIEW) {
            return m_navigationManager.isPTREnabled();
        } else {
            return false;
        }
    }

    public void reloginOnChaynsLocation() {

        final ChaynsLocationWebView webviewChaynsSite = m_navigationManager.getChaynsLocationFragment().getWebView();

        if (webviewChaynsSite != null) {
            // The location page is reloaded only when the location web view exists and the
            // location is being shown.
            final boolean showLocation = m_navigationManager.isShowLocation();

            if (showLocation) {
                // This local map is separate from the headers field and is built fresh for each
                // reload.
                final Map<String, String> headers = new HashMap<String, String>();

                if (LoginManager.getInstance().getWebToken() != null) {
                    if (LoginManager.getInstance().getWebToken() != null) {
                        headers.put("Authorization", "Bearer " + LoginManager.getInstance().getWebToken());
                    }
                }

                // The Authorization header is added only when a web token exists; the version-code
                // header is always sent.
                headers.put("X-mychanys", "" + StaticMethods.getVersionCode(SlitteApp.getAppContext()));

                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // Reloads the page's current URL with the new headers and the stored
                        // siteId.
                        webviewChaynsSite.loadUrl(webviewChaynsSite.getUrl(), headers, siteId, false);

                    }
                });
            }
        }
    }

    @Override
    public void forceRerenderWebview() {
        Fragment fragment = m_navigationManager.getCurrentFragment();

        // Only a NewURLFragment can be forced to re-render; other fragments are left alone.
        if (fragment instanceof NewURLFragment) {
            ((NewURLFragment) fragment).forceRerenderWebview();
        }
    }
    @Subscribe
    public void onNetworkChangeEvent(final OnNetworkChangeEvent event) {
        if (event.getResponse().isConnected()) {

            // Hide snackbar only on network connection
            SnackbarManager.getINSTANCE().hideSnackbar();
        }
    }

    public void updateFooter() {
        // The footer is inflated and attached to tabsListView only on the first call, so
        // tabsListView must be set by then. Later calls only refresh texts, colours and listeners.
        if (footer == null) {
            LayoutInflater inflater = LayoutInflater.from(SlitteApp.getAppContext());
            footer = inflater.inflate(R.layout.left_menu_footer, null, false);
            footer.findViewById(R.id.rlLeftMenuItemContainer).setBackgroundColor(ColorManager.getINSTANCE().getMenuFooterBackground());

            final IconTextView itvAdminMode = (IconTextView) footer.findViewById(R.id.itvTappIcon);
            itvAdminMode.setText(Iconify.IconValue.fa_cog.formattedName());
            itvAdminMode.setTextColor(ColorManager.getINSTANCE().getMenuInActiveIcon());

            tabsListView.addFooterView(footer);
        }

        int menuFooterText = ColorManager.getINSTANCE().getMenuGroupArrow();
        // Footer text uses the menu group arrow colour. Outside the chayns app with high text
        // contrast, it uses white in dark theme and black otherwise.
        if (!SlitteApp.isChaynsApp() && SlitteApp.isHighTextContrastEnabled())
            menuFooterText = SettingsManager.getINSTANCE().getThemeMode() == ColorManager.MODE.DARK ? Color.WHITE : Color.BLACK;

        final View vSectionDivider = footer.findViewById(R.id.vSectionDivider);
        vSectionDivider.setLayoutParams((RelativeLayout.LayoutParams) vSectionDivider.getLayoutParams());

        final TextView tvSettings = (TextView) footer.findViewById(R.id.tvSettings);
        tvSettings.setText(R.string.settings);
        tvSettings.setTextColor(menuFooterText);
        tvSettings.setTypeface(FontManager.NORMAL);
        tvSettings.setOnClickListener(v -> {
            startActivity(new Intent(SlitteActivity.this, SlittePreferenceActivity.class));
            overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
        });

        final TextView tvLoginState = (TextView) footer.findViewById(R.id.tvLogin);

        // The logout entry is shown only while logged in. Its click logs out through LoginManager
        // with false.
        if (!LoginManager.getInstance().isLoggedIn()) {
            tvLoginState.setVisibility(View.GONE);
        } else {
            tvLoginState.setVisibility(View.VISIBLE);
            tvLoginState.setText(R.string.slittepro_logout);
            tvLoginState.setOnClickListener(v -> LoginManager.getInstance().logout(false));
        }

        tvLoginState.setTextColor(menuFooterText);
        tvLoginState.setTypeface(FontManager.NORMAL);

        footer.findViewById(R.id.rlLeftMenuItemContainer).setOnClickListener(v -> {
            startActivity(new Intent(SlitteActivity.this, SlittePreferenceActivity.class));
            overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
        });

        footer.findViewById(R.id.vLeftMenuDivider2).setVisibility(View.VISIBLE);

        footer.findViewById(R.id.rlFooterImprintContainer).setVisibility(View.VISIBLE);
        footer.findViewById(R.id.rlFooterImprintContainer).setBackground(null);

        final TextView tvImprint = (TextView) footer.findViewById(R.id.tvImprint);
        tvImprint.setTypeface(FontManager.NORMAL);

        // Imprint and privacy entries are shown only when the Imprint exists and its tapp id is
        // above zero. The click reads the Imprint again, so it uses the current settings.
        if (SettingsManager.getINSTANCE().getImprint() != null && SettingsManager.getINSTANCE().getImprint().getImprintTappId() > 0) {
            tvImprint.setVisibility(View.VISIBLE);
            tvImprint.setTextColor(menuFooterText);
            tvImprint.setOnClickListener(view -> {
                Imprint imprint = SettingsManager.getINSTANCE().getImprint();
                // The imprint click posts the selection on the EventBus, while the privacy click
                // below calls onSelectTabEvent directly.
                EventBus.getInstance().post(new OnSelectTapEvent(true, imprint.getImprintTappId(), imprint.getImprintParam(), OnSelectTapEvent.TapEventType.TAPPID, false));
            });
        } else {
            tvImprint.setVisibility(View.GONE);
        }

        final TextView tvPrivacy = (TextView) footer.findViewById(R.id.tvPrivacy);
        tvPrivacy.setTypeface(FontManager.NORMAL);

        if (SettingsManager.getINSTANCE().getImprint() != null && SettingsManager.getINSTANCE().getImprint().getPrivacyTappId() > 0) {
            tvPrivacy.setVisibility(View.VISIBLE);
            tvPrivacy.setTextColor(menuFooterText);
            tvPrivacy.setOnClickListener(view -> {
                Imprint imprint = SettingsManager.getINSTANCE().getImprint();
                onSelectTabEvent(new OnSelectTapEvent(imprint.getPrivacyTappId(), imprint.getPrivacyParam(), OnSelectTapEvent.TapEventType.TAPPID, false, true));
            });
        } else {
            tvPrivacy.setVisibility(View.GONE);
        }

        final View placeholder = footer.findViewById(R.id.vFooterPlaceholder);
        final Display display = getWindowManager().getDefaultDisplay();
        final Point size = new Point();
        display.getSize(size);
        // Fills the screen below the menu. For example, a 1920 px display with a 1500 px list and
        // a 100 px child height gives 1920 - (1500 + 200) = 220 px of placeholder.
        int height = (int) (size.y - (TabManager.getINSTANCE().totalListHeight + SlitteApp.getAppContext().getResources().getDimension(R.dimen.menu_child_height) * 2));

        // When the menu already fills the screen, the placeholder keeps whatever height it had
        // before.
        if (height > 0) {
            final ViewGroup.LayoutParams layoutParams = placeholder.getLayoutParams();
            layoutParams.height = height;
            placeholder.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void scrollWebView(int y) {

        Fragment fragment = m_navigationManager.getCurrentFragment();
        // Only fragments that implement FreakyScrolling receive scroll positions; other fragments
        // are skipped.
        if (!(fragment instanceof ActionBarManager.FreakyScrolling)) {
            return;
        }
        ActionBarManager.FreakyScrolling newURLFragment = (ActionBarManager.FreakyScrolling) fragment;
        newURLFragment.scrollView(y);
    }
}

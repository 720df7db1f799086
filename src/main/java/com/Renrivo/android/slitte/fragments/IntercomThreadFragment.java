/*
 * Shows a web page in a child NewURLFragment, with a custom header bar above it that is built from
 * Bundle data. The host passes a URL and view id through newInstance. onCreate keeps the arguments
 * and starts a keyboard listener. onCreateView picks the color mode and colors the bar, then
 * onViewCreated embeds the page and calls updateHeader to fill in the title, image and buttons.
 * Header clicks and onViewChange run JavaScript in the page's web view through javascript: URLs.
 * System color-mode changes recolor the bar and are sent to the page's design-setting callback.
 * Screen-height and keyboard changes hide or show the bar.
 */
package com.Renrivo.android.slitte.fragments;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.Renrivo.android.chayns.calls.action.general.DesignSettingsChanged;
import com.Renrivo.android.chayns.calls.action.general.SetBottomTappsCall;
import com.Renrivo.android.chayns.calls.data.Intercom.IntercomButton;
import com.Renrivo.android.chayns.calls.data.Intercom.IntercomHeader;
import com.Renrivo.android.chayns.calls.data.Intercom.IntercomImage;
import com.Renrivo.android.chayns.calls.data.Intercom.IntercomOption;
import com.Renrivo.android.chayns.calls.data.Intercom.IntercomTitle;
import com.Renrivo.android.colors.ColorManager;
import com.Renrivo.android.helpers.StaticMethods;
import com.Renrivo.android.icons.iconify.FAIcon;
import com.Renrivo.android.icons.iconify.FAIconManager;
import com.Renrivo.android.icons.iconify.Iconify;
import com.Renrivo.android.slitte.IntercomThreadActivity;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteActivity;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.web.ChaynsWebViewCallback;
import com.bumptech.glide.Glide;
import com.facebook.FacebookSdk;
import com.renrivo.utilities.logger.Log;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Most state is filled in step by step across lifecycle callbacks, so methods that run early must
 * cope with null views and a null child fragment.
 */
public class IntercomThreadFragment extends Fragment {

    /**
     * Static fields
     */
    private static final String TAG = IntercomThreadFragment.class.getName();

    /**
     * Data fields
     */
    private String fragmentUrl;
    /**
     * Used as the tag of the child page fragment when it is placed into the container.
     */
    private String viewId;
    /**
     * Set on every updateHeader call from "ON_VIEW_CHANGE", and overwritten with null when that
     * key is absent; onViewChange builds its JavaScript call from this name.
     */
    private String onViewChangeCallback;
    /**
     * Stays null when the fragment has no arguments; onViewCreated then creates no child page and
     * no header.
     */
    private Bundle bundleArgs;
    /**
     * Null until onViewCreated; every use checks instanceof NewURLFragment, which is false for
     * null, so early calls do nothing.
     */
    private Fragment newUrlFragment;
    /**
     * Read by initView, updateHeader's image border and reloadColorMode, so it has to be set
     * before they run.
     */
    private boolean isDarkMode;

    /**
     * Inflated only once and returned again on later onCreateView calls, so the header content set
     * by updateHeader is kept.
     */
    private View mainView;
    private View actionBarView;
    private View actionBarBorderView;

    /**
     * White in dark mode and black in light mode; it tints the title, the arrow-free button icons
     * and the icon bitmaps drawn in iconAsBitmap. It is set by initView, which runs in
     * onCreateView before onViewCreated adds the buttons.
     */
    private int mainColor;
    private int subTitleColor;

    private Bundle threadBundle;

    /**
     * Written only by the keyboard listener and read by handleActionbarVisibility.
     */
    private boolean isKeyboardOpen = false;
    /**
     * Last screenHeightDp seen by onConfigurationChanged; starting at 0 means the first change to
     * a nonzero height always triggers a visibility check.
     */
    private int configScreenHeight = 0;

    public IntercomThreadFragment() {
        // Required empty public constructor
    }

    /**
     * "VIEW_URL" must match the key read in onViewCreated and updateHeader. "TAPP_ICON",
     * "INTERCOM_HEADER" and "ON_VIEW_CHANGE" are not put here, so a fragment made only this way
     * shows no header content until it gets a Bundle that has them.
     */
    public static IntercomThreadFragment newInstance(String url, String viewId) {
        IntercomThreadFragment fragment = new IntercomThreadFragment();
        Bundle args = new Bundle();
        args.putString("VIEW_URL", url);
        args.putString(IntercomThreadActivity.VIEW_ID, viewId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // dark mode and system colors
        switch (newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK) {
            case Configuration.UI_MODE_NIGHT_YES:
                if (Preferences.getPreference(SlitteApp.getAppContext(), "PREF_ENABLE_SYSTEMCOLORMODE", true)) {
                    setDarkMode(true);
                }
                break;
            case Configuration.UI_MODE_NIGHT_NO:
                if (Preferences.getPreference(SlitteApp.getAppContext(), "PREF_ENABLE_SYSTEMCOLORMODE", true)) {
                    if (SlitteActivity.getInstance() != null && SlitteActivity.getInstance().isChaynsSiteViewCreated()
                            && SlitteActivity.getInstance().getLocationColorMode() == ColorManager.MODE.DARK) {
                        setDarkMode(true);
                    } else {
                        setDarkMode(false);
                    }
                }
                break;
        }

        // Recomputes visibility only when the height changes, for example from 0 to 640 dp. A
        // change from 640 to 300 with the keyboard open hides the bar.
        if (configScreenHeight != newConfig.screenHeightDp) {
            configScreenHeight = newConfig.screenHeightDp;
            handleActionbarVisibility(configScreenHeight);
        }
    }

    /**
     * isDarkMode is assigned first because initView and reloadColorMode both read it. Then the bar
     * is recolored, the main activity is told the mode and redraws its toolbar, and finally the
     * page is told.
     */
    private void setDarkMode(boolean darkMode) {
        if (darkMode) {
            isDarkMode = true;
            initView();
            if (SlitteActivity.getInstance() != null) {
                SlitteActivity.getInstance().setLocationColorMode(ColorManager.MODE.DARK);
                SlitteActivity.getInstance().setToolbarBackgroundColor(false, true, getActivity());
            }

        } else {
            isDarkMode = false;
            initView();
            if (SlitteActivity.getInstance() != null) {
                SlitteActivity.getInstance().setLocationColorMode(ColorManager.MODE.LIGHT);
                SlitteActivity.getInstance().setToolbarBackgroundColor(false, true, getActivity());
            }
        }
        reloadColorMode();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            bundleArgs = getArguments();
        }
        // Registered here rather than in onCreateView; it returns early when the fragment has no
        // activity yet.
        setupKeyboardListener();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mainView == null) {
            mainView = inflater.inflate(R.layout.fragment_intercom_thread, container, false);
        }

        // Dark when the main activity reports a dark location mode, or when the app's dark-mode
        // check is true; otherwise light.
        isDarkMode = (SlitteActivity.getInstance() != null
                && SlitteActivity.getInstance().getLocationColorMode() == ColorManager.MODE.DARK)
                || SlitteApp.isDarkModeOn(getContext());

        // Runs before onViewCreated so that actionBarView is found, because updateHeader skips all
        // header setup when it is null.
        initView();

        return mainView;
    }

    private void setupKeyboardListener() {
        if (getActivity() == null) {
            return;
        }

        /* keyboard listener */
        final View activityRootView = getActivity().getWindow().getDecorView().findViewById(android.R.id.content);
        final int minSoftKeyboardHeight = 200;

        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // Remembers the last content height for this listener only; -1 makes sure the first
            // layout pass is handled.
            int lastHeight = -1;

            @Override
            public void onGlobalLayout() {
                int height = activityRootView.getHeight();

                if (height == lastHeight) {
                    return;
                }

                lastHeight = height;
                int screenHeightDp = 0;

                // Converts the content height to dp. For example, 1080 px at density 2.75 gives
                // 392 dp. It stays 0 when the height is 0, and handleActionbarVisibility treats 0
                // as "show".
                if (height > 0) {
                    float density = getResources().getDisplayMetrics().density;
                    screenHeightDp = (int) (height / density);
                }

                int heightRootView = activityRootView.getRootView().getHeight();
                // Example: root 2340 px minus content 1300 px gives a diff of 1040 px. The 200 dp
                // threshold at density 2.75 is 550 px, so the keyboard counts as open.
                int heightDiff = heightRootView - activityRootView.getHeight();
                float dp200 = TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, minSoftKeyboardHeight, getResources().getDisplayMetrics());

                // Only open/closed transitions trigger a visibility update; repeated layouts in
                // the same keyboard state do nothing.
                if ((heightDiff > dp200) && (!isKeyboardOpen)) {
                    isKeyboardOpen = true;
                    handleActionbarVisibility(screenHeightDp);
                } else if ((heightDiff <= dp200) && (isKeyboardOpen)) {
                    isKeyboardOpen = false;
                    handleActionbarVisibility(screenHeightDp);
                }
            }

        });
    }

    private void handleActionbarVisibility(int screenHeightDp) {
        final int actionBarMinScreenHeight = 300;
        final int actionBarMinScreenNoKeyboardHeight = 150;
        // 0 and 8 are the values of View.VISIBLE and View.GONE, so "invisible" here removes the
        // bar from layout.
        final int visible = 0;
        final int invisible = 8;

        // establish visible or invisible of actionbar on the basis of screen height and keyboard visibility
        final int actionBarVisibility = ((screenHeightDp > 0) && ((screenHeightDp < actionBarMinScreenHeight && isKeyboardOpen)
                || (screenHeightDp < actionBarMinScreenNoKeyboardHeight))) ? invisible : visible;

        // update actionbar visibility
        new Handler(Looper.getMainLooper()).post(() -> {
            // Null until initView has found the bar in an inflated view.
            if (actionBarView == null) return;
            if (actionBarView.getVisibility() != actionBarVisibility) {
                actionBarView.setVisibility(actionBarVisibility);
            }
        });
    }

    /**
     * Acts only when the embedded page has registered a DESIGN_SETTING_CHANGE callback. It sets
     * the web view background to the matching fragment color, then sends a DesignSettingsResponse
     * with 1 for dark or 0 for light. Failures are logged, not thrown.
     */
    public void reloadColorMode() {
        if (newUrlFragment instanceof NewURLFragment) {
            if (!(((NewURLFragment) newUrlFragment).getWebView().getChaynsCalls() == null) && ((NewURLFragment) newUrlFragment)
                    .getWebView()
                    .getChaynsCalls()
                    .hasCallback(ChaynsWebViewCallback.DESIGN_SETTING_CHANGE)) {
                int colorMode = isDarkMode ? 1 : 0;

                if (colorMode == 1) {
                    ((NewURLFragment) newUrlFragment).getWebView()
                            .setBackgroundColor(getResources().getColor(R.color.fragment_background_dark_mode));
                } else {
                    ((NewURLFragment) newUrlFragment).getWebView()
                            .setBackgroundColor(getResources().getColor(R.color.fragment_background_light_mode));
                }

                try {
                    DesignSettingsChanged.DesignSettingsResponse response = new
                            DesignSettingsChanged.DesignSettingsResponse(colorMode);
                    ((NewURLFragment) newUrlFragment).getWebView().getChaynsCalls().getCallback(ChaynsWebViewCallback
                            .DESIGN_SETTING_CHANGE).callback(response);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Log.e(TAG, ex, "Update color exception");
                }
            }
        }
    }

    /**
     * Chooses the bar/status-bar color, mainColor and subTitleColor from isDarkMode. The status
     * bar is only recolored on API 23 and up, and outside the chayns app it uses the tapp
     * background color instead. The bar's arrow, title, icon buttons and border are then
     * recolored.
     */
    private void initView() {
        // set status bar color
        int newStatusBarColor;

        if (isDarkMode) {
            newStatusBarColor = getResources().getColor(R.color.custom_bootom_nav_bar_background_dark_mode);
            mainColor = Color.WHITE;
            subTitleColor = Color.parseColor("#A8A8A8");
        } else {
            newStatusBarColor = getResources().getColor(R.color.custom_bootom_nav_bar_background_light_mode);
            mainColor = Color.BLACK;
            subTitleColor = Color.parseColor("#8E8E93");
        }

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (getActivity() != null) {
                if (SlitteApp.isChaynsApp()) {
                    SlitteApp.setStatusBarColor(getActivity(), newStatusBarColor);
                } else {
                    SlitteApp.setStatusBarColor(getActivity(), ColorManager.getINSTANCE().getTappBackground());
                }
                SlitteApp.setStatusBarTextColor(getActivity(), isDarkMode);
            }
        }

        // Refreshes the view references on each call. When called before any view exists, for
        // example through setDarkMode, the earlier references are kept.
        if (mainView != null) {
            actionBarView = mainView.findViewById(R.id.customActionBar);
            actionBarBorderView = mainView.findViewById(R.id.bottomHeaderBorder);
        }

        if (actionBarView != null) {
            actionBarView.setBackgroundColor(newStatusBarColor);
            Drawable arrowHolder = getResources().getDrawable(R.drawable.ic_arrow_back);
            if (isDarkMode) {
                arrowHolder.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
            } else {
                arrowHolder.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP);
            }

            ImageView arrowHolderIV = actionBarView.findViewById(R.id.arrow_holder);
            arrowHolderIV.setImageDrawable(arrowHolder);

            // set title color
            TextView title = (TextView) actionBarView.findViewById(R.id.title);
            title.setTextColor(mainColor);

            // set tintColor to icons in buttons holder
            LinearLayout llButtonsHolder = (LinearLayout) actionBarView.findViewById(R.id.llButtonsHolder);
            int childCount = llButtonsHolder.getChildCount();

            // Only ImageView children are retinted. Buttons added by addHeaderButtons keep their
            // white text and scheme background.
            for (int i = 0; i < childCount; i++) {
                View view = llButtonsHolder.getChildAt(i);
                if (view instanceof ImageView) {
                    ImageView iv = ((ImageView) view);
                    Drawable d = iv.getDrawable();
                    d.setColorFilter(mainColor, PorterDuff.Mode.SRC_ATOP);
                    iv.setImageDrawable(d);
                }
            }

            // update border view colors
            if (actionBarBorderView != null) {
                if (isDarkMode) {
                    actionBarBorderView.setBackgroundColor(getResources().getColor(R.color.custom_bootom_nav_bar_border_dark_mode));
                } else {
                    actionBarBorderView.setBackgroundColor(getResources().getColor(R.color.custom_bootom_nav_bar_border_light_mode));
                }
                actionBarBorderView.setVisibility(View.VISIBLE);
            }
        } else {
            // Without an action bar the border is removed from layout; with one it is shown in the
            // mode's border color.
            if (actionBarBorderView != null) {
                actionBarBorderView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Wraps the URL in a Tab that loads on first show, optionally with an icon, and passes it
     * under "TAB_ARGS_PARCEL" to a new NewURLFragment that replaces the container's content. The
     * header is then filled from the same arguments.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        /* load url into newUrlFragment */
        final int viewContainer = R.id.url_fragment_container;

        if (bundleArgs != null) {
            fragmentUrl = bundleArgs.getString("VIEW_URL");
            viewId = bundleArgs.getString(IntercomThreadActivity.VIEW_ID);

            Tab newUrlTab = new Tab();
            newUrlTab.setUrl(fragmentUrl);
            newUrlTab.setTappID(-2);
            newUrlTab.setLoadOnFirstShow(true);
            if (!TextUtils.isEmpty(bundleArgs.getString("TAPP_ICON"))) {
                newUrlTab.setIcon(bundleArgs.getString("TAPP_ICON"));
            }

            // bundle of url fragment
            Bundle newUrlBundle = new Bundle();
            newUrlBundle.putParcelable("TAB_ARGS_PARCEL", newUrlTab);

            newUrlFragment = Fragment.instantiate(SlitteApp.getAppContext(), NewURLFragment.class.getName(), newUrlBundle);

            // At this point fragmentUrl already equals VIEW_URL, so the reload branch in the
            // following updateHeader call does nothing on this first pass.
            getChildFragmentManager().beginTransaction().replace(viewContainer, newUrlFragment, viewId).commit();

            updateHeader(bundleArgs);
        }
    }

    /**
     * Public so the host can send new header data later. The header part runs only when the bar
     * exists and the Bundle carries a header. The URL part runs on every call.
     */
    public void updateHeader(Bundle args) {
        final IntercomHeader header = args.getParcelable("INTERCOM_HEADER");
        onViewChangeCallback = args.getString("ON_VIEW_CHANGE");

        if (actionBarView != null && header != null) {
            /* back button action */
            ImageView arrowHolder = actionBarView.findViewById(R.id.arrow_holder);
            // Runs the header's JavaScript back function if there is one, otherwise the activity's
            // back action. In both cases it then notifies the main activity's intercom callback
            // with null.
            arrowHolder.setOnClickListener(view -> {
                if (!TextUtils.isEmpty(header.getBackButtonAction())) {
                    callJavascriptFunction(header.getBackButtonAction());
                } else {
                    Objects.requireNonNull(getActivity()).onBackPressed();
                }

                if (SlitteActivity.getInstance() != null && SlitteActivity.getInstance().intercomActivityCallback != null) {
                    SlitteActivity.getInstance().intercomActivityCallback.callback(null);
                }
            });

            /* profile image view and title data */
            boolean isImageRound = (header.getImage() != null ? header.getImage().isImageRound() : false);
            CircleImageView profileImageHolder = actionBarView.findViewById(R.id.profileImage_holder);
            ImageView profileImageHolderNormal = actionBarView.findViewById(R.id.profileImage_holder_normal);
            TextView title = actionBarView.findViewById(R.id.title);
            TextView subTitle = actionBarView.findViewById(R.id.subTitle);

            // set title and subTitle
            IntercomTitle titleData = header.getTitle();
            if (titleData != null) {
                // title
                if (TextUtils.isEmpty(titleData.getText())) {
                    title.setVisibility(View.GONE);
                } else {
                    title.setText(titleData.getText());
                    title.setVisibility(View.VISIBLE);
                    title.setTextColor(mainColor);

                    if (!TextUtils.isEmpty(titleData.getOnClickAction())) {
                        title.setOnClickListener(view -> {
                            callJavascriptFunction(titleData.getOnClickAction());
                        });
                    }
                }

                // subTitle
                if (TextUtils.isEmpty(titleData.getSubText())) {
                    subTitle.setVisibility(View.GONE);
                } else {
                    subTitle.setText(titleData.getSubText());
                    subTitle.setVisibility(View.VISIBLE);
                    subTitle.setTextColor(subTitleColor);
                }
            } else {
                title.setVisibility(View.GONE);
                subTitle.setVisibility(View.GONE);
            }

            // profile image
            IntercomImage profileImage = header.getImage();
            if (profileImage != null) {
                String imgStr = profileImage.getUrl();

                // The half-pixel dimension is used both as the round image's border width and as
                // the square image's padding. borderColor is a low-alpha white in dark mode and a
                // low-alpha black in light mode.
                int borderWidth = (int) getResources().getDimension(R.dimen.half_pixel);
                int borderColor = isDarkMode ? Color.parseColor("#14FFFFFF") : Color.parseColor("#14000000");

                // Exactly one of the two holders is shown, depending on isImageRound, and only
                // that one gets the click action.
                if (isImageRound) {
                    setIconIntoView(profileImageHolder, imgStr);
                    profileImageHolder.setVisibility(View.VISIBLE);
                    profileImageHolderNormal.setVisibility(View.GONE);

                    // set round image border color and border width
                    profileImageHolder.setBorderColor(borderColor);
                    profileImageHolder.setBorderWidth(borderWidth);

                    if (!TextUtils.isEmpty(profileImage.getOnClickAction())) {
                        profileImageHolder.setOnClickListener(view -> {
                            callJavascriptFunction(profileImage.getOnClickAction());
                        });
                    }
                } else {
                    setIconIntoView(profileImageHolderNormal, imgStr);
                    profileImageHolderNormal.setVisibility(View.VISIBLE);
                    profileImageHolder.setVisibility(View.GONE);

                    // set normal image background color and padding
                    profileImageHolderNormal.setBackgroundColor(borderColor);
                    profileImageHolderNormal.setPadding(borderWidth, borderWidth, borderWidth, borderWidth);

                    if (!TextUtils.isEmpty(profileImage.getOnClickAction())) {
                        profileImageHolderNormal.setOnClickListener(view -> {
                            callJavascriptFunction(profileImage.getOnClickAction());
                        });
                    }
                }

                // An empty image string hides both holders, even the one the branch above just
                // showed.
                if (TextUtils.isEmpty(imgStr)) {
                    profileImageHolderNormal.setVisibility(View.GONE);
                    profileImageHolder.setVisibility(View.GONE);
                }
            }

            // buttons options
            ArrayList<IntercomOption> optionsData = header.getOptions();
            // An absent list leaves the current buttons in place; a present list, even an empty
            // one, clears them and rebuilds.
            if (optionsData != null) {
                addHeaderButtons(optionsData);
            }
        }

        // load new url
        String viewUrl = args.getString("VIEW_URL");
        // Compared without case. fragmentUrl is updated only when the load actually happens, so a
        // skipped load is tried again on the next call with the same URL.
        if (viewUrl != null && !viewUrl.equalsIgnoreCase(fragmentUrl)) {
            if (getNewUrlFragment() instanceof NewURLFragment && ((NewURLFragment) getNewUrlFragment()).getWebView() != null) {
                // load new url
                ((NewURLFragment) getNewUrlFragment()).getWebView().loadUrl(viewUrl);
                fragmentUrl = viewUrl;
            }
        }
    }

    /**
     * Strips a leading data-URI header up to the first comma, so "data:image/png;base64," followed
     * by a payload leaves only the payload. A valid URL is loaded asynchronously by Glide. Base64
     * text is decoded at once. Anything else sets nothing, so the view keeps its previous image.
     */
    private void setIconIntoView(ImageView view, String imgUrl) {
        if (!TextUtils.isEmpty(imgUrl)) {
            // The lazy .+? stops at the first comma, so only the header is matched.
            Pattern pattern = Pattern.compile("^(data:.+?,)");
            Matcher matcher = pattern.matcher(imgUrl);
            if (matcher.find()) {
                String prefixToRemove = matcher.group();
                imgUrl = imgUrl.replace(prefixToRemove, "");
            }
        }

        if (URLUtil.isValidUrl(imgUrl)) {
            // load image
            Glide.with(SlitteApp.getAppContext())
                    .asBitmap()
                    .load(imgUrl)
                    .into(view);
        } else if (StaticMethods.isBase64(imgUrl)) {
            // base64
            try {
                // Decoding errors are caught and printed. BitmapFactory returns null for bytes it
                // cannot decode, which leaves the view empty.
                byte[] base64Bytes = Base64.decode(imgUrl, Base64.DEFAULT);
                Bitmap decodedBitmap = BitmapFactory.decodeByteArray(base64Bytes, 0, base64Bytes.length);
                view.setImageBitmap(decodedBitmap);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Appends "()" to the given text, so an action "goBack" runs goBack(). Nothing happens until
     * the child page and its web view exist.
     */
    private void callJavascriptFunction(String javascriptFun) {
        if (newUrlFragment instanceof NewURLFragment && ((NewURLFragment) newUrlFragment).getWebView() != null) {
            String accessURL = "javascript:" + javascriptFun + "()";
            ((NewURLFragment) newUrlFragment).getWebView().loadUrl(accessURL);
        }
    }

    public void onViewChange(boolean open) {
        // For a name cb and open true, the text becomes cb({"retVal": {"open":true}} before it is
        // handed to callJavascriptFunction.
        String callback = onViewChangeCallback + "({\"retVal\": {\"open\":";
        if (open) {
            callback += "true";
        } else {
            callback += "false";
        }
        callback += "}}";
        callJavascriptFunction(callback);
    }

    /**
     * Null until onViewCreated has created the child page.
     */
    public Fragment getNewUrlFragment() {
        return newUrlFragment;
    }

    /**
     * Called only when actionBarView is non-null. Each option is matched against the enum
     * ordinals, so the numeric button type must follow the BUTTON_TYPE order. Types other than
     * ICON and NORMAL are skipped. A click does nothing when the option's action is empty.
     */
    private void addHeaderButtons(ArrayList<IntercomOption> options) {
        LinearLayout llButtonsHolder = actionBarView.findViewById(R.id.llButtonsHolder);
        // Asks for the regular icon style; iconAsBitmap falls back to the icon's first style when
        // that one is missing.
        Iconify.FAIconStyle iconStyle = Iconify.FAIconStyle.fromInt(SetBottomTappsCall.IconStyle.REGULAR.getValue());
        int buttonSize = (int) getResources().getDimension(R.dimen.actionbar_icon_button_size);
        int margin = (int) getResources().getDimension(R.dimen.actionbar_icon_button_margin);
        llButtonsHolder.removeAllViews();

        for (IntercomOption option : options) {
            if (option.getButton().getType() == IntercomButton.BUTTON_TYPE.ICON.ordinal()) {
                // icon button
                ImageView iv = new ImageView(getActivity());
                // Icon buttons are square, one actionbar_icon_button_size on each side, with the
                // same margin on both sides.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(buttonSize, buttonSize);
                layoutParams.leftMargin = margin;
                layoutParams.rightMargin = margin;
                iv.setPadding(0, 0, 0, 0);

                Bitmap bitmap = iconAsBitmap(option.getButton().getText(), false, false, iconStyle);
                Drawable drawableIcon = new BitmapDrawable(getResources(), bitmap);
                iv.setImageDrawable(drawableIcon);

                // button on click
                iv.setOnClickListener(view -> {
                    if (!TextUtils.isEmpty(option.getAction())) {
                        String javascriptFun = option.getAction();
                        callJavascriptFunction(javascriptFun);
                    }
                });

                llButtonsHolder.addView(iv, layoutParams);
            } else if (option.getButton().getType() == IntercomButton.BUTTON_TYPE.NORMAL.ordinal()) {
                // normal button
                Button btn = new Button(getActivity());
                // Three sizes wide and one and a half high; for example, a 40 px size gives a 120
                // x 60 px button.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(buttonSize * 3, (int) (buttonSize * (1.5f)));
                layoutParams.leftMargin = margin;
                layoutParams.rightMargin = margin;
                btn.setPadding(0, 0, 0, 0);
                btn.setBackgroundColor(SlitteApp.getDefaultColorSchemeColor());

                btn.setText(option.getButton().getText());
                btn.setTextColor(Color.WHITE);
                btn.setTransformationMethod(null); // remove all CAPS letters

                // button on click
                btn.setOnClickListener(view -> {
                    if (!TextUtils.isEmpty(option.getAction())) {
                        String javascriptFun = option.getAction();
                        callJavascriptFunction(javascriptFun);
                    }
                });

                llButtonsHolder.addView(btn, layoutParams);
            }
        }
    }

    /**
     * Draws a named font icon, tinted with mainColor, into a square ARGB bitmap of
     * actionbar_icon_button_size. backupExists chooses the same dimension on both branches, so it
     * does not change the size. If any step fails, the exception is printed and the bitmap is
     * returned blank, or null if it could not be created.
     */
    private Bitmap iconAsBitmap(String faIconName, final boolean backupExists, boolean useColor, Iconify.FAIconStyle farImagePreferredStyle) {
        Bitmap bitmap = null;
        try {
            int dimensionPixelSize = getResources().getDimensionPixelSize(backupExists ? com.Renrivo.android.slitte.R.dimen.actionbar_icon_button_size :
                    com.Renrivo.android.slitte.R.dimen.actionbar_icon_button_size);

            bitmap = Bitmap.createBitmap(dimensionPixelSize, dimensionPixelSize,
                    Bitmap.Config.ARGB_8888);

            FAIcon faIcon = FAIconManager.getInstance(FacebookSdk.getApplicationContext()).getFAIcon(faIconName);

            // Starts from the icon's first style; an icon with no styles throws here, and the
            // catch returns a blank bitmap.
            Iconify.FAIconStyle customStyle = faIcon.getStyles().get(0);

            // The loop ends on the preferred style when the icon offers it; otherwise every pass
            // resets to the first style.
            if (farImagePreferredStyle != null && faIcon.getStyles() != null && faIcon.getStyles().size() > 0) {
                for (Iconify.FAIconStyle style : faIcon.getStyles()) {
                    if (farImagePreferredStyle.name().equalsIgnoreCase(style.name())) {
                        customStyle = farImagePreferredStyle;
                        break;
                    }
                    customStyle = faIcon.getStyles().get(0);
                }
            }

            Drawable drawableIcon = FAIconManager
                    .getInstance(FacebookSdk.getApplicationContext())
                    .getIconDrawable(FacebookSdk.getApplicationContext(),
                            faIcon,
                            customStyle,
                            com.Renrivo.android.slitte.R.dimen.actionbar_icon_button_size,
                            mainColor,
                            useColor, 0);

            // Draws the current frame of the drawable onto the bitmap created above.
            Canvas animatedDrawableCanvas = new Canvas(bitmap);
            drawableIcon.getCurrent().draw(animatedDrawableCanvas);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return bitmap;
    }

    /**
     * Returns the URL in the child page, which changes when updateHeader loads a different one; it
     * is null before onViewCreated.
     */
    public String getFragmentUrl() {
        return fragmentUrl;
    }
}

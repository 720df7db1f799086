package com.Renrivo.android.slitte;
import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.SensorEventListener;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import com.Renrivo.android.chayns.api.models.LayoutOptions;
import com.Renrivo.android.chayns.api.models.Tapp;
import com.Renrivo.android.chayns.calls.action.general.SetBottomTappsCall;
import com.Renrivo.android.colors.ColorManager;
import com.Renrivo.android.interfaces.IClientVersionChecker;
import com.Renrivo.android.slitte.components.CustomBottomNavigationView;
import com.Renrivo.android.slitte.components.MoreBottomTabs;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.events.OnSelectTapEvent;
import com.Renrivo.android.slitte.fragments.NewURLFragment;
import com.Renrivo.android.slitte.fragments.base.OnTappScrollInterface;
import com.Renrivo.android.slitte.manager.TabManager;
import com.Renrivo.android.slitte.navigation.BaseNavigationManager;
import com.Renrivo.android.slitte.nlevellist.NLevelAdapter;
import com.Renrivo.android.slitte.qrscanner.SlidePanel.SlidingUpPanelLayout;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.web.ChaynsLocationWebView;
import com.Renrivo.android.slitte.web.IChaynsWebView;
import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SlitteActivity extends BaseFragmentActivity implements IClientVersionChecker, BaseNavigationManager.OnPageChanged, OnTappScrollInterface, BaseFragmentActivity.IActivityResult, NLevelAdapter.IActivityInfo, IChaynsWebView.AdContainerListener, SensorEventListener {

    private RelativeLayout rlBottomNavigationView;
    private RelativeLayout rlBottomNavigationViewContainer;
    private BottomNavigationView bottomNavigationView;

    private MoreBottomTabs moreBottomTabs;

    private ArrayList<Tab> bottomTabs;
    private ArrayList<Tab> currentBottomTabs;

    private int defaultGroupId;

    SlidingUpPanelLayout slidingQRScannerLayout;
    public static int firstTappId;
    CustomBottomNavigationView customBottomNavigationView;

    public static String BOTTOM_TAPPS = "BOTTOM_TAPPS";
    public static String BOTTOM_TAPPS_LIST = "BOTTOM_TAPPS_LIST";
    public static String BOTTOM_TAPPS_STYLE = "BOTTOM_TAPPS_STYLE";
    public static String BOTTOM_SELECTED_TAPP = "BOTTOM_SELECTED_TAPP";

    public BaseNavigationManager m_navigationManager = null;

    /**
     * Each value goes through its own editor and its own asynchronous apply(), so the three keys
     * are not written as one unit.
     */
    private void saveBottomTappsPref(ArrayList<Tapp> tapps, int selectedTapp, SetBottomTappsCall.IconStyle iconStyle) {
        Gson gson = new Gson();
        String list = gson.toJson(tapps);
        String selected = gson.toJson(selectedTapp);
        String style = gson.toJson(iconStyle);
        SharedPreferences prefs = getSharedPreferences(BOTTOM_TAPPS, MODE_PRIVATE);

        prefs.edit().putString(BOTTOM_TAPPS_LIST, list).apply();
        prefs.edit().putString(BOTTOM_TAPPS_STYLE, style).apply();
        prefs.edit().putString(BOTTOM_SELECTED_TAPP, selected).apply();
    }
    /**
     * Gives null when no list has been stored yet.
     */
    private ArrayList<Tapp> getBottomTappsPref() {
        Gson gson = new Gson();
        SharedPreferences prefs = getSharedPreferences(BOTTOM_TAPPS, MODE_PRIVATE);
        String json = prefs.getString(BOTTOM_TAPPS_LIST, null);
        return gson.fromJson(json, new TypeToken<ArrayList<Tapp>>(){}.getType());
    }

    private SetBottomTappsCall.IconStyle getTappsStylePref() {
        Gson gson = new Gson();
        SharedPreferences prefs = getSharedPreferences(BOTTOM_TAPPS, MODE_PRIVATE);
        String json = prefs.getString(BOTTOM_TAPPS_STYLE, null);
        return gson.fromJson(json, new TypeToken<SetBottomTappsCall.IconStyle>(){}.getType());
    }

    /**
     * Returns the stored selected tapp, or -1 when nothing is stored or the value can't be parsed.
     * Any exception is only printed.
     */
    private int getSelectedTappPref() {
        int selectedTapp = -1;
        try {
            Gson gson = new Gson();
            SharedPreferences prefs = getSharedPreferences(BOTTOM_TAPPS, MODE_PRIVATE);
            String selected = prefs.getString(BOTTOM_SELECTED_TAPP, null);

            // Gson writes an int as a bare number such as "3". That is neither a JSON object nor
            // an array, so it takes the Integer.parseInt branch below.
            if (!TextUtils.isEmpty(selected)) {
                if (isJSONValid(selected)) selectedTapp = Integer.parseInt(Objects.requireNonNull(gson.fromJson(selected, new TypeToken<Integer>() {
                }.getType())));
                else selectedTapp = Integer.parseInt(selected);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return selectedTapp;
    }
    /**
     * Only a JSON object or a JSON array counts as valid here. Bare numbers, strings and literals
     * give false.
     */
    private boolean isJSONValid(String jsonInString) {
        try {
            new JSONObject(jsonInString);
        } catch (JSONException ex) {
            try {
                new JSONArray(jsonInString);
            } catch (JSONException ex1) {
                return false;
            }
        }
        return true;
    }

    public void selectTappJavascript(int tappId, String defaultTappName) {
        if (m_navigationManager.getChaynsLocationFragment() != null) {
            ChaynsLocationWebView webView = m_navigationManager.getChaynsLocationFragment().getWebView();
            if (webView != null)
                webView.loadUrl("javascript:window.chayns.selectTapp({\"id\":" + tappId + "}, \"" + defaultTappName + "\")");
        }
    }

    /**
     * Records the tapp as current. If it is already a bottom tab, it is only selected. Otherwise
     * it is appended while the bar has free slots, or else it replaces the last bottom tab. The
     * bar is left alone when the bottom tab list is null or empty.
     */
    public void selectTapp(Tab tapp, String tappIcon) {
        if (tapp == null) return;
        TabManager.getINSTANCE().setCurrentTappId(tapp.getTappID());
        if (bottomTabs != null && bottomTabs.size() > 0) {
            for (Tab bottomTab : bottomTabs) {
                if (bottomTab.getTappID() == tapp.getTappID()) {
                    setSelectedTabItem(tapp.getTappID());
                    return;
                }
            }
            if (bottomNavigationView != null && bottomNavigationView.getMaxItemCount() > bottomNavigationView.getMenu().size()) {
                bottomTabs.add(tapp);
                addNewBottomTab(tapp);
            } else {
                // When the bar is full, the last slot is the one that gets overwritten. bottomTabs
                // and the menu are changed together so they stay in step.
                bottomTabs.set(bottomTabs.size() - 1, tapp);
                replaceLastBottomTab(tapp);
            }
        }
    }

    /**
     * The animation is cleared before hiding the circle, so a running zoom doesn't keep drawing
     * the hidden view.
     */
    private void clearBottomViewSelection() {
        BottomNavigationMenuView navigationMenuView = (BottomNavigationMenuView) bottomNavigationView.getChildAt(0);
        for (int i = 0; i < navigationMenuView.getChildCount(); i++) {
            BottomNavigationItemView v = (BottomNavigationItemView) navigationMenuView.getChildAt(i);
            View bgView = v.findViewById(R.id.bnv_menuitem_bg);
            if (bgView != null) {
                bgView.setAnimation(null);
                bgView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Widens the item at itemPosition and sets its icon to 40 dp square, which is 120 px at
     * density 3. It also reloads the zoom-in animation used for the selection circle.
     */
    private void changeTabIconSize(int itemPosition) {
        BottomNavigationMenuView navigationMenuView = (BottomNavigationMenuView) bottomNavigationView.getChildAt(0);
        View v = navigationMenuView.getChildAt(itemPosition);

        v.getLayoutParams().width = (int) this.getResources().getDimension(R.dimen.menu_item_height_normal);
        v.requestLayout();
        View icon = v.findViewById(com.google.android.material.R.id.icon);
        ViewGroup.LayoutParams params = icon.getLayoutParams();
        final DisplayMetrics metrics = this.getResources().getDisplayMetrics();
        params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, metrics);
        params.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, metrics);
        icon.setLayoutParams(params);
        anim_2 = AnimationUtils.loadAnimation(this, R.anim.zoom_in);
    }

    Animation anim_2;
    int animTopMargin = 0;
    int animLeftMargin = 0;
    /**
     * Draws the selection circle behind the item at itemPosition and starts the zoom-in animation
     * on it. Nothing happens when the menu view or the item is missing. The circle is placed using
     * the margins saved by the last touch.
     */
    private void setBottomViewSelectedItem(int itemPosition, int color) {
        BottomNavigationMenuView navigationMenuView = (BottomNavigationMenuView) bottomNavigationView.getChildAt(0);
        View v = null;
        if (navigationMenuView != null)
            v = navigationMenuView.getChildAt(itemPosition);
        if (anim_2 == null)
            anim_2 = AnimationUtils.loadAnimation(this, R.anim.zoom_in);
        anim_2.setFillEnabled(true);
        if (v != null) {
            BottomNavigationItemView bottomNavigationItemView = (BottomNavigationItemView) v;
            RelativeLayout menuItemRelativeLayout = bottomNavigationItemView.findViewById(R.id.bnv_menuitem_rl);
            // Any earlier circle container is removed first, so each item holds at most one
            // container and one circle, even when it is selected again and again.
            if (menuItemRelativeLayout != null) bottomNavigationItemView.removeView(menuItemRelativeLayout);
            menuItemRelativeLayout = new RelativeLayout(this);
            menuItemRelativeLayout.setId(R.id.bnv_menuitem_rl);

            // remember the touch position so the selection circle starts there
            bottomNavigationItemView.setOnTouchListener((v1, event) -> {
                // ACTION_DOWN comes before the click that selects the item, so the margins stored
                // here are already set when the circle is placed for that same tap.
                switch(event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        float y = event.getY();
                        float x = event.getX();
                        float width_dimen = getResources().getDimension(R.dimen.bnv_menuitem_bg_width) / 2;
                        float width = getResources().getDimension(R.dimen.bottom_navigation_icon_width);
                        // The offset of the touch from the icon width is clamped to plus or minus
                        // half the icon width, then shifted by half the circle size. For example,
                        // with an icon width of 24 px and a circle of 48 px: a touch at x = 30
                        // gives 6, plus 24, so 30. A touch at x = 0 gives -24, clamped to -12,
                        // plus 24, so 12.
                        animLeftMargin = (int) Math.min(Math.max((x - width), -(width/2)), (width/2)) + (int) width_dimen;
                        animTopMargin = (int) Math.min(Math.max((y - width), -(width/2)), (width/2)) + (int) width_dimen;
                }
                // Returning false leaves the event unconsumed, so the item's normal click and
                // selection handling still runs.
                return false;
            });

            // A negative Z keeps the circle container behind the icon and label of the item.
            menuItemRelativeLayout.setZ(-10);
            // -1 is MATCH_PARENT in both directions, so the container covers the whole item.
            bottomNavigationItemView.addView(menuItemRelativeLayout, new ViewGroup.LayoutParams(-1, -1));

            View bgView = new View(this);
            bgView.setId(R.id.bnv_menuitem_bg);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    (int) this.getResources().getDimension(R.dimen.bnv_menuitem_bg_width),
                    (int) this.getResources().getDimension(R.dimen.bnv_menuitem_bg_width));
            params.topMargin = animTopMargin;
            params.leftMargin = animLeftMargin;
            bgView.setLayoutParams(params);

            Drawable d = getDrawable(R.drawable.circle_color);
            if (d != null) {
                // The circle is only tinted in the chayns app with the dark location mode;
                // otherwise the drawable keeps its own color.
                if (SlitteApp.isChaynsApp() && getLocationColorMode() == ColorManager.MODE.DARK) {
                    d.setColorFilter(getResources().getColor(R.color.custom_bootom_nav_bar_inactive_dark_mode), PorterDuff.Mode.SRC_ATOP);
                }
            }
            bgView.setBackground(d);

            menuItemRelativeLayout.addView(bgView);
            bgView.startAnimation(anim_2);
        }
    }

    /**
     * Reads the tapp id back from the condensed title set in setBottomNavigationItemsV2. A
     * non-numeric title throws NumberFormatException. Gives -1 when no bottom tab has that id.
     */
    private int getMenuItemPosition(MenuItem item) {
        if (bottomTabs != null && bottomTabs.size() > 0 && item != null) {
            for (int i = 0; i < bottomTabs.size(); i++) {
                int id = Integer.parseInt(item.getTitleCondensed().toString());
                if (bottomTabs.get(i).getTappID() == id) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Runs on the UI thread. The bar and the menu are rebuilt only when no tabs were shown yet,
     * when the tab list changed, or when isNewConfig is set. Selection and badges are refreshed
     * every time.
     */
    public void setBottomNavigationItemsV2() {
        runOnUiThread(() -> {
            if (!Preferences.getPreference(SlitteApp.getAppContext(), "PREF_ENABLE_DAVID3", false)) {
                // If the disabled tapp is the one showing, the first tapp is selected before its
                // fragment is removed.
                if (m_navigationManager.getLastSelectedTappId() == getResources().getInteger(R.integer.david3_tappid)) {
                    SlitteActivity.this.onSelectTabEvent(new OnSelectTapEvent(firstTappId, null, OnSelectTapEvent.TapEventType.FIRSTTAPP, false));
                }
                // The removal is delayed by one second, so the switch to the first tapp is handled
                // before the fragment goes away.
                new Handler().postDelayed(() -> m_navigationManager.removeFragment(getResources().getInteger(R.integer.david3_tappid)), 1000);
            }

            bottomTabs = SlitteApp.getMyChaynsBottomNavigationTapps(defaultGroupId);
            createMoreTabsView();
            if (currentBottomTabs == null || currentBottomTabs.size() <= 0 || !checkArrayLists(currentBottomTabs, bottomTabs) || isNewConfig) {
                currentBottomTabs = bottomTabs;

                if (customBottomNavigationView != null) customBottomNavigationView.clearSelection();
                customBottomNavigationView = new CustomBottomNavigationView(this, bottomTabs);
                setToolbarBackgroundColor(false, true, this);

                // The bar height in dp drops by one pixel's worth of dp and is rounded to two
                // decimals. At density 2: 56 - 0.5 = 55.5, times 2 gives 111 px.
                float density = (1.0f / getResources().getDisplayMetrics().density);
                double rawValue = (SlitteApp.isChaynsApp() ? 55.5 : 56) - density;
                double roundedValue = Math.round(rawValue * 100.0) / 100.0;
                int height = (int) (roundedValue * Resources.getSystem().getDisplayMetrics().density);
                RelativeLayout.LayoutParams rl2 = new RelativeLayout.LayoutParams(-1, height);
                // Rule 8 is RelativeLayout.ALIGN_BOTTOM.
                rl2.addRule(8);
                rlBottomNavigationView.addView(customBottomNavigationView, rl2);

                if (bottomNavigationView.getMenu().size() < bottomNavigationView.getMaxItemCount()) {
                    if (bottomTabs != null && bottomTabs.size() > 0) {
                        int counter = 0;
                        for (Tab tapp : bottomTabs) {
                            if (counter <= 3 && tapp != null && tapp.getLayoutOptions().getViewMode() != LayoutOptions.ViewModes.EXCLUSIVE) {
                                if (bottomNavigationView.getMenu().size() < 1 && bottomNavigationView.getMenu().findItem(tapp.getTappID()) == null) {
                                    bottomNavigationView.getMenu().add(0, tapp.getTappID(), counter, tapp.getText())
                                            .setIcon(null).setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT);
                                    // keep the tapp id in the condensed title, read back by getMenuItemPosition
                                    bottomNavigationView.getMenu().findItem(tapp.getTappID()).setTitleCondensed(String.valueOf(tapp.getTappID()));
                                    counter++;
                                }
                            }
                        }
                    }
                }
            }
            setSelectedTabItem(TabManager.getINSTANCE().getCurrentTappId());
            setBottomViewSelectedItem(0, SlitteApp.getDefaultColorSchemeColor());
            setBottomTabBadges();
        });
    }

    private ColorManager.MODE chaynsSiteColorMode;
    private ColorManager.MODE locationColorMode = ColorManager.MODE.LIGHT;
    private boolean isNewConfig = false;

    public void setToolbarBackgroundColor(boolean newDarkModeState) {
        setToolbarBackgroundColor(newDarkModeState,false, this);
    }
    
    public void setToolbarBackgroundColor(boolean newDarkModeState, Activity activity) {
        setToolbarBackgroundColor(newDarkModeState,false, activity);
    }

    /**
     * Changes the color based on the parameters and the current color mode of the app site.
     *
     * @param newColorMode when true, the light mode is used unless the system dark mode is on
     * @param isSiteColorChange when true and the site view isn't created yet, the site color mode is ignored
     */
    public void setToolbarBackgroundColor(final boolean newColorMode, final boolean isSiteColorChange, Activity activity) {
        if (SlitteApp.isChaynsApp() && customBottomNavigationView != null) {
            // bottom tapps bar
            int bottomTappsBarColorBgDefault = getResources().getColor(R.color.custom_bootom_nav_bar_background_light_mode);
            int customBottomNavBarInactive = getResources().getColor(R.color.custom_bootom_nav_bar_inactive_light_mode);
            int customBottomNavBarBorder = getResources().getColor(R.color.custom_bootom_nav_bar_border_light_mode);
            getResources().getColor(R.color.account_grey);

            // more button view
            int moreBottomBackground = getResources().getColor(R.color.custom_bootom_nav_bar_background_light_mode);
            int moreBottomBackgroundColor = getResources().getColor(R.color.more_bottom_background_color_light_mode);
            int moreBottomTextColor = getResources().getColor(R.color.more_bottom_text_color_light_mode);
            int moreBottomTextColorAlternate = getResources().getColor(R.color.more_bottom_text_color_light_mode);
            int moreBottomBackgroundNameColor = getResources().getColor(R.color.more_bottom_background_name_color_light_mode);
            int customBottomNavBarInactiveAlternate = getResources().getColor(R.color.custom_bootom_nav_bar_inactive_light_mode);

            boolean isLightMode;

            boolean isLocationRequest = true;
            // When the site view isn't created yet, a site color change doesn't count as a
            // location request, which forces the light branch below.
            if (isSiteColorChange && !isChaynsSiteViewCreated()) isLocationRequest = false;
            
            if (!SlitteApp.isDarkModeOn(activity != null ? activity : this) && (newColorMode || this.chaynsSiteColorMode == null || (this.chaynsSiteColorMode != null && this.chaynsSiteColorMode != ColorManager.MODE.DARK || !isLocationRequest ))){
                // light mode
                isLightMode = (locationColorMode == ColorManager.MODE.LIGHT);
                if (!isLightMode) {
                    moreBottomBackground = getResources().getColor(R.color.custom_bootom_nav_bar_background_dark_mode);
                    moreBottomTextColorAlternate = getResources().getColor(R.color.more_bottom_background_color_dark_mode);
                }
                this.locationColorMode = ColorManager.MODE.LIGHT;
            }else{
                // dark mode
                isLightMode = (locationColorMode == ColorManager.MODE.DARK);
                this.locationColorMode = ColorManager.MODE.DARK;
                bottomTappsBarColorBgDefault = getResources().getColor(R.color.custom_bootom_nav_bar_background_dark_mode);
                customBottomNavBarInactive = getResources().getColor(R.color.custom_bootom_nav_bar_inactive_dark_mode);
                customBottomNavBarBorder = getResources().getColor(R.color.custom_bootom_nav_bar_border_dark_mode);

                moreBottomBackgroundColor = getResources().getColor(R.color.more_bottom_background_color_dark_mode);
                moreBottomTextColor = getResources().getColor(R.color.more_bottom_text_color_dark_mode);
                moreBottomBackgroundNameColor = getResources().getColor(R.color.more_bottom_background_name_color_dark_mode);
                customBottomNavBarInactiveAlternate = getResources().getColor(R.color.custom_bootom_nav_bar_inactive_dark_mode);
            }
            // These final copies exist because the lambdas below can only capture effectively
            // final locals.
            int finalCustomBottomNavBarBorder = customBottomNavBarBorder;
            int finalCustomBottomNavBarInactive = customBottomNavBarInactive;
            int finalBottomTappsBarColorBgDefault = bottomTappsBarColorBgDefault;
            int finalMoreBottomBackgroundColor = moreBottomBackgroundColor;
            int finalMoreBottomTextColor = moreBottomTextColor;
            int finalMoreBottomBackgroundNameColor = moreBottomBackgroundNameColor;
            int finalMoreBottomTextColorAlternate = moreBottomTextColorAlternate;
            int finalCustomBottomNavBarInactiveAlternate = customBottomNavBarInactiveAlternate;
            int finalMoreBottomBackground = moreBottomBackground;

            boolean finalIsLightModeOn = isLightMode;

            // Fragments update their color mode at once, while the views below are changed later
            // on the UI thread.
            if (m_navigationManager != null) {
                m_navigationManager.setFragmentsColorMode();
            }

            runOnUI(() -> {
                // more
                if (moreBottomTabs != null) {
                    if (finalIsLightModeOn) {
                        moreBottomTabs.setBackgroundColor(finalMoreBottomBackgroundColor, finalMoreBottomTextColor,
                                finalMoreBottomBackgroundColor, finalMoreBottomBackgroundNameColor,
                                finalCustomBottomNavBarInactiveAlternate);
                    } else {
                        moreBottomTabs.setBackgroundColor(finalMoreBottomBackgroundColor, finalMoreBottomTextColor,
                                finalMoreBottomTextColorAlternate, finalMoreBottomBackgroundNameColor,
                                finalCustomBottomNavBarInactiveAlternate);
                    }
                }

                if (m_navigationManager != null) {
                    if (m_navigationManager.getCurrentFragment() != null) {
                        if (m_navigationManager.getCurrentFragment() instanceof NewURLFragment) {
                            ((NewURLFragment) m_navigationManager.getCurrentFragment()).setBackgroundColor();
                        }
                    }
                }

                // QR code scanner
                if (slidingQRScannerLayout != null)
                    slidingQRScannerLayout.setSlidingColor(finalBottomTappsBarColorBgDefault, finalCustomBottomNavBarInactive, locationColorMode, v -> {
                        // The bar's background is only reset when its color differs from the
                        // target color.
                        if (!isCurrentBackgroundColor(customBottomNavigationView, finalBottomTappsBarColorBgDefault)) {
                            if (finalIsLightModeOn) customBottomNavigationView.setViewBackgroundColor(finalBottomTappsBarColorBgDefault, finalBottomTappsBarColorBgDefault);
                            else customBottomNavigationView.setViewBackgroundColor(finalBottomTappsBarColorBgDefault, finalMoreBottomBackground);
                        }

                        if (rlBottomNavigationView != null) {
                            rlBottomNavigationView.setBackgroundColor(finalCustomBottomNavBarBorder);
                        }
                        if (rlBottomNavigationViewContainer != null) {
                            rlBottomNavigationViewContainer.setBackgroundColor(finalBottomTappsBarColorBgDefault);
                        }
                    });
            });
        }
    }

    /**
     * Expects the background to be a ColorDrawable when it isn't null. Any other drawable type
     * throws ClassCastException.
     */
    private boolean isCurrentBackgroundColor(View view, int color) {
        return view != null && view.getBackground() != null && ((ColorDrawable) view.getBackground()).getColor() == color;
    }

    public ColorManager.MODE getLocationColorMode() {
        return locationColorMode;
    }

}

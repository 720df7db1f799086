/*
 * Drives a bottom tab bar and a location web view for the activity. Tab icons come from Base64
 * data, from a remote image URL loaded through Glide, or from a font icon drawn by iconAsBitmap,
 * and the image is swapped into the bottom navigation item views on the UI thread.
 * setBottomTabBadges rebuilds badges from each tab's suffix text, on the custom bottom bar when
 * SlitteApp.isChaynsApp() is true and otherwise on the material BottomNavigationView.
 * setChaynsWebviewSettings gives the location fragment's web view its clients, permission
 * handling, downloads and colours, and openDavid3Location creates or reshows the sticky location
 * view for the smart client tab. Menu items are matched to tabs by parsing each item's condensed
 * title as the tab id, so that title must hold the numeric id.
 */
package com.Renrivo.android.slitte;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.SensorEventListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.PermissionRequest;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import com.Renrivo.android.colors.ColorManager;
import com.Renrivo.android.helpers.StaticMethods;
import com.Renrivo.android.icons.iconify.FAIcon;
import com.Renrivo.android.icons.iconify.FAIconManager;
import com.Renrivo.android.icons.iconify.Iconify;
import com.Renrivo.android.interfaces.IClientVersionChecker;
import com.Renrivo.android.slitte.components.CustomBottomNavigationView;
import com.Renrivo.android.slitte.components.MoreBottomTabs;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.events.OnSelectTapEvent;
import com.Renrivo.android.slitte.fragments.ChaynsLocationFragment;
import com.Renrivo.android.slitte.fragments.NewURLFragment;
import com.Renrivo.android.slitte.fragments.base.OnTappScrollInterface;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.manager.PermissionManager;
import com.Renrivo.android.slitte.manager.SettingsManager;
import com.Renrivo.android.slitte.manager.TabManager;
import com.Renrivo.android.slitte.navigation.BaseNavigationManager;
import com.Renrivo.android.slitte.nlevellist.NLevelAdapter;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.web.IChaynsWebView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import java.util.ArrayList;
import java.util.Arrays;

public class SlitteActivity extends BaseFragmentActivity implements IClientVersionChecker, BaseNavigationManager.OnPageChanged, OnTappScrollInterface, BaseFragmentActivity.IActivityResult, NLevelAdapter.IActivityInfo, IChaynsWebView.AdContainerListener, SensorEventListener{

    /**
     * Several methods below dereference this without a null check, so it must be assigned before
     * setFBPermissions, setChaynsLocationColors, setChaynsWebviewSettings or openDavid3Location
     * are called.
     */
    public BaseNavigationManager m_navigationManager = null;

    /**
     * While this is null, checkBottomNavTab returns at once. Only tabs contained in this list get
     * a custom image icon.
     */
    private ArrayList<Tab> bottomTabs;
    private BottomNavigationView bottomNavigationView;
    /**
     * Kept by setFBPermissions and also pushed to the web view of the current fragment at that
     * moment.
     */
    private ArrayList<String> m_Permissions;


    private MoreBottomTabs moreBottomTabs;
    private ColorManager.MODE locationColorMode = ColorManager.MODE.LIGHT;
    /**
     * Read by setChaynsLocationColors together with the mode below.
     */
    private String chaynsSiteMainColor;
    /**
     * A null mode falls back to LIGHT when the background colour is computed, but it is still
     * passed to the fragment unchanged.
     */
    private ColorManager.MODE chaynsSiteColorMode;
    /**
     * Held from the latest geolocation prompt until the permission result arrives. The result
     * lambda reads these fields rather than its own arguments, so it answers whichever prompt is
     * stored when the result comes back.
     */
    private GeolocationPermissions.Callback geoLocationCallback;
    private String geoLocationString;

    /**
     * Prefix for the smart client location URL. openDavid3Location appends the default server to
     * it.
     */
    private String smartClientTappUrl;

    /**
     * Used in place of bottomNavigationView for icons, badges and the More item when
     * SlitteApp.isChaynsApp() is true.
     */
    CustomBottomNavigationView customBottomNavigationView;

    public void setLocationColorMode(ColorManager.MODE m_mode){
        locationColorMode = m_mode;
    }

    /**
     * Static tab id that gotoHome selects as the home tab.
     */
    public static int firstTappId;

    /**
     * Does nothing for an invalid URL. Glide loads the image asynchronously with the application
     * context, and the bitmap is passed on to changeBottomMenuItemIcon, which places it on the UI
     * thread.
     */
    private void setBottomMenuItemUrl(String url, int tappIconPos) {
        if (URLUtil.isValidUrl(url)) {
            Glide.with(SlitteApp.getAppContext())
                    .asBitmap()
                    .load(url)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            changeBottomMenuItemIcon(tappIconPos, resource);
                        }
                    });
        }
    }

    /**
     * If Base64.decode rejects the text, the exception is printed and the item keeps its current
     * icon. If the bytes are not an image, decodeByteArray yields null and the custom icon view is
     * cleared.
     */
    private void setBottomMenuItemBase64(String tappIcon, int tappIconPos) {
        byte[] decodedString;
        try {
            decodedString = Base64.decode(tappIcon, Base64.DEFAULT);
            Bitmap decodedBitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);

            changeBottomMenuItemIcon(tappIconPos, decodedBitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts to the UI thread so it can be called from any thread. The default icon is hidden and a
     * custom layout holding the bitmap is shown in its place.
     */
    private void changeBottomMenuItemIcon(int tappIconPos, Bitmap tappIcon) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Child 0 of the navigation view is the menu view, which holds one item view
                    // per menu entry, so tappIconPos is the menu position.
                    ViewGroup bottomNavigationBar = (ViewGroup) bottomNavigationView.getChildAt(0);
                    if (bottomNavigationBar != null) {
                        // A position past the last item gives a null item, and the resulting
                        // exception is caught below.
                        BottomNavigationItemView menuItem = (BottomNavigationItemView) bottomNavigationBar.getChildAt(tappIconPos);

                        ImageView imageView = (ImageView) menuItem.getChildAt(0);
                        ViewGroup.LayoutParams iconLayoutParams = imageView.getLayoutParams();
                        // Hidden rather than removed so that resetBottomMenuItemIcon can show it
                        // again.
                        imageView.setVisibility(View.GONE);

                        View menuItemLayout = menuItem.findViewById(R.id.rlMenuItem);
                        // The custom layout is inflated at most once per item and reused
                        // afterwards. It takes the default icon's layout params so it fills the
                        // same space.
                        if(menuItemLayout == null){
                            menuItemLayout = LayoutInflater.from(SlitteActivity.this).inflate(R.layout.bottom_menuitem_layout, menuItem, false);
                            menuItemLayout.setLayoutParams(iconLayoutParams);
                            menuItem.addView(menuItemLayout);
                        }
                        menuItemLayout.setVisibility(View.VISIBLE);

                        ImageView tappIconView = (ImageView) menuItemLayout.findViewById(R.id.menuItemIcon);
                        tappIconView.setImageBitmap(tappIcon);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Reverses changeBottomMenuItemIcon by showing the default icon again and hiding the custom
     * layout. An item that never got a custom layout only has its default icon made visible.
     */
    private void resetBottomMenuItemIcon(int tappIconPos) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    ViewGroup bottomNavigationBar = (ViewGroup) bottomNavigationView.getChildAt(0);
                    if (bottomNavigationBar != null) {
                        BottomNavigationItemView menuItem = (BottomNavigationItemView) bottomNavigationBar.getChildAt(tappIconPos);

                        ImageView imageView = (ImageView) menuItem.getChildAt(0);
                        ViewGroup.LayoutParams iconLayoutParams = imageView.getLayoutParams();
                        imageView.setVisibility(View.VISIBLE);

                        View menuItemLayout = menuItem.findViewById(R.id.rlMenuItem);
                        if(menuItemLayout != null){
                            menuItemLayout.setVisibility(View.GONE);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Finds the menu item whose condensed title parses to the tab's id. Base64 icon data is
     * preferred over an icon URL, and with neither the default icon is restored. The image work is
     * posted 100 ms later on a Handler bound to the calling thread's Looper.
     */
    public void checkBottomNavTab(Tab tapp) {
        if (bottomTabs == null) {
            return;
        }
        // A tab that is not in bottomTabs leaves every item untouched.
        if(bottomTabs.contains(tapp)) {
            for (int i = 0; i < bottomNavigationView.getMenu().size(); i++) {
                MenuItem menuItem = bottomNavigationView.getMenu().getItem(i);
                try {
                    // A title that is not numeric throws here. The catch lets the loop carry on
                    // with the next item.
                    int tappId = Integer.parseInt(menuItem.getTitleCondensed().toString());
                    if (tappId == tapp.getTappID()) {
                        // Copied into locals the Runnables can capture, because the loop counter i
                        // is not effectively final.
                        int tappIconPos = i;
                        String tappIcon = tapp.getIconUrl();
                        String tappIconBase64 = tapp.getIconBase64();
                        if (StaticMethods.isBase64(tappIconBase64)) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    setBottomMenuItemBase64(tappIconBase64, tappIconPos);
                                }
                            }, 100);
                        } else {
                            if (URLUtil.isValidUrl(tappIcon)) {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        setBottomMenuItemUrl(tappIcon, tappIconPos);
                                    }
                                }, 100);
                            } else {
                                // Unlike the two image cases, the reset is not delayed.
                                resetBottomMenuItemIcon(i);
                            }
                        }

                        // Only the first matching item is changed.
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Same name as the Bitmap overload, but this one takes a tab id and a font icon name. In the
     * custom-bar mode the custom view handles it. Otherwise the matching item gets the icon
     * rendered by iconAsBitmap with the default style and no fill, and its badges are refreshed.
     */
    public void changeBottomMenuItemIcon(int tappId, final String icon){
        if(SlitteApp.isChaynsApp()){
            if(customBottomNavigationView != null){
                customBottomNavigationView.setTabIcon(tappId, icon);
            }
            return;
        }
        // With no navigation view or an empty menu there is nothing to match.
        if(bottomNavigationView == null || bottomNavigationView.getMenu().size() < 1) {
            return;
        }
        for (int i = 0; i < bottomNavigationView.getMenu().size(); i++) {
            final MenuItem menuItem = bottomNavigationView.getMenu().getItem(i);
            try {
                int bottomBarTappId = Integer.parseInt(menuItem.getTitleCondensed().toString());
                if (bottomBarTappId == tappId) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Bitmap iconBitmap = iconAsBitmap(icon, false, false, null);
                            BitmapDrawable iconDrawable = new BitmapDrawable(getResources(), iconBitmap);
                            menuItem.setIcon(iconDrawable);
                            // Badges are rebuilt after the icon change.
                            setBottomTabBadges();
                        }
                    });

                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Everything runs on the UI thread. In the custom-bar mode the More item's badge is the sum of
     * numeric suffix texts of the more-view tabs, starting from index 1. Then each material bar
     * item except the last gets a badge from its tab's suffix, and its labels are set to
     * ellipsize.
     */
    public void setBottomTabBadges() {
        runOnUiThread(() -> {
            if (SlitteApp.isChaynsApp()) {
                if(customBottomNavigationView != null){
                    customBottomNavigationView.updateTabs();
                    ArrayList<Tab> tabs = SlitteApp.getMyChaynsMoreViewTapps();
                    if (tabs.size() > 0) {
                        int badgeCount = 0;
                        // Index 0 is skipped. For suffix texts "9", "3", "x", "2" the badge is 3 +
                        // 2 = 5, because "x" fails to parse and is only printed.
                        for (int tabIndex = 1; tabIndex < tabs.size(); tabIndex++) {
                            Tab tab = tabs.get(tabIndex);
                            if (tab != null && tab.getSuffix() != null && tab.getSuffix().getText() != null && !TextUtils.isEmpty(tab.getSuffix().getText().getValue())) {
                                try {
                                    badgeCount = badgeCount + Integer.parseInt(tab.getSuffix().getText().getValue());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        if (customBottomNavigationView.getMoreItem() != null) {
                            customBottomNavigationView.getMoreItem().setBadge(badgeCount);
                        }
                    }

                    // The More list is refreshed with the same tab list even when it is empty.
                    if (moreBottomTabs != null) {
                        moreBottomTabs.updateTabsList(tabs);
                    }
                }
            }

            TabManager.getINSTANCE().getTabGroups();

            // The bound leaves out the last menu item. With five items, only indices 0 to 3 are
            // visited.
            for (int i = 0; i < bottomNavigationView.getMenu().size() - 1; i++) {
                BottomNavigationItemView menuItem = (BottomNavigationItemView) ((BottomNavigationMenuView) bottomNavigationView.getChildAt(0)).getChildAt(i);
                MenuItem buttomBarMenuItem = bottomNavigationView.getMenu().getItem(i);
                // In the custom-bar mode, index 4 is skipped as well.
                if(SlitteApp.isChaynsApp() && i == 4) continue;
                if (menuItem != null && buttomBarMenuItem != null && buttomBarMenuItem.getTitleCondensed() != null) {
                    Tab tapp = null;
                    try {
                        // A non-numeric title leaves tapp null, and the else branch then removes
                        // any badge.
                        tapp = TabManager.getINSTANCE().getTapp(Integer.parseInt(buttomBarMenuItem.getTitleCondensed().toString()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // A badge is shown only for a non-empty suffix text whose type is 1.
                    if (tapp != null && tapp.getSuffix() != null && tapp.getSuffix().getText() != null && !TextUtils.isEmpty(tapp.getSuffix().getText().getValue()) && tapp.getSuffix().getType() == 1) {

                        View badge = menuItem.findViewById(R.id.rlBadge);
                        // The badge layout is inflated once per item and reused on later calls.
                        if (badge == null) {
                            badge = LayoutInflater.from(this).inflate(R.layout.badge_layout, menuItem, false);
                            menuItem.addView(badge);
                        }
                        TextView badgeText = (TextView) badge.findViewById(R.id.badge);
                        badgeText.setText(tapp.getSuffix().getText().getValue());
                        badgeText.setVisibility(View.VISIBLE);
                    } else {
                        menuItem.removeView(menuItem.findViewById(R.id.rlBadge));
                    }

                    // largeLabel and smallLabel are the material library's text views for the
                    // checked and unchecked states. Both get an end ellipsis and 10 px of side
                    // padding so long titles are cut off.
                    TextView largeLabel = menuItem.findViewById(com.google.android.material.R.id.largeLabel);
                    largeLabel.setEllipsize(TextUtils.TruncateAt.END);
                    largeLabel.setPadding(10, 0, 10, 0);
                    largeLabel.requestLayout();

                    TextView smallLabel = menuItem.findViewById(com.google.android.material.R.id.smallLabel);
                    smallLabel.setEllipsize(TextUtils.TruncateAt.END);
                    smallLabel.setPadding(10, 0, 10, 0);
                    smallLabel.requestLayout();
                }
            }
        });
    }

    /**
     * Applies the same label ellipsis and padding as setBottomTabBadges, but without badges.
     * Unlike that method, it includes the last item, while still skipping index 4 in the
     * custom-bar mode.
     */
    private void adjustBottomTabsPadding(){
        for (int i = 0; i < bottomNavigationView.getMenu().size(); i++) {
            BottomNavigationItemView menuItem = (BottomNavigationItemView) ((BottomNavigationMenuView) bottomNavigationView.getChildAt(0)).getChildAt(i);
            MenuItem buttomBarMenuItem = bottomNavigationView.getMenu().getItem(i);
            if(SlitteApp.isChaynsApp() && i == 4) continue;

            if (menuItem != null && buttomBarMenuItem != null && buttomBarMenuItem.getTitleCondensed() != null) {

                TextView largeLabel = menuItem.findViewById(com.google.android.material.R.id.largeLabel);
                largeLabel.setEllipsize(TextUtils.TruncateAt.END);
                largeLabel.setPadding(10, 0, 10, 0);
                largeLabel.requestLayout();

                TextView smallLabel = menuItem.findViewById(com.google.android.material.R.id.smallLabel);
                smallLabel.setEllipsize(TextUtils.TruncateAt.END);
                smallLabel.setPadding(10, 0, 10, 0);
                smallLabel.requestLayout();
            }
        }
    }

    /**
     * Only a current NewURLFragment with a web view receives the list right away. For any other
     * fragment the list is only stored.
     */
    public void setFBPermissions(ArrayList<String> m_Permissions) {
        this.m_Permissions = m_Permissions;

        Fragment currentFragment = m_navigationManager.getCurrentFragment();
        if (currentFragment != null && currentFragment instanceof NewURLFragment) {
            NewURLFragment newURLFragment = (NewURLFragment) currentFragment;
            if (newURLFragment.getWebView() != null) {
                newURLFragment.getWebView().getChaynsCalls().setFBPermissions(m_Permissions);
            }
        }
    }

    /**
     * Draws a font icon into a square ARGB_8888 bitmap whose side is bottom_navigation_icon_width
     * pixels. If an exception occurs, the result is null when it happens before the bitmap exists,
     * and otherwise the bitmap as drawn so far.
     */
    public Bitmap iconAsBitmap(String icon, boolean chaynsTappIcon, boolean fill, Iconify.FAIconStyle style) {
        Bitmap iconBitmap = null;
        try {
            int iconWidth = getResources().getDimensionPixelSize(chaynsTappIcon ? R.dimen.bottom_navigation_icon_width : R.dimen.bottom_navigation_icon_width);

            iconBitmap = Bitmap.createBitmap(iconWidth, iconWidth, Bitmap.Config.ARGB_8888);
            Canvas iconCanvas = new Canvas(iconBitmap);
            final FAIcon faIcon = FAIconManager.getInstance(getApplicationContext()).getFAIcon(icon);

            // The icon's first style is the default. It is replaced only when the requested
            // style's name matches one of the icon's styles, ignoring case.
            Iconify.FAIconStyle faIconStyle = faIcon.getStyles().get(0);
            if (style != null) {
                if (faIcon.getStyles() != null && faIcon.getStyles().size() > 0) {
                    for (final Iconify.FAIconStyle styleInfo : faIcon.getStyles()) {
                        if (style.name().equalsIgnoreCase(styleInfo.name())) {
                            faIconStyle = style;
                            break;
                        } else {
                            faIconStyle = faIcon.getStyles().get(0);
                        }
                    }
                }
            }

            ColorManager.MODE mode = SettingsManager.getINSTANCE().getThemeMode();
            // When the PREF_DARK_MODE_TEST preference exists, it overrides the theme mode from
            // SettingsManager.
            if (Preferences.exists(SlitteApp.getAppContext(), "PREF_DARK_MODE_TEST")) {
                mode = Preferences.getPreference(SlitteApp.getAppContext(), "PREF_DARK_MODE_TEST", false) ? ColorManager.MODE.DARK : ColorManager.MODE.LIGHT;
            }
            // With high text contrast the colour is white in DARK mode and black in LIGHT mode.
            // Without it, both modes use the body text colour. In the custom-bar mode, white is
            // passed instead of this colour.
            int color = mode == ColorManager.MODE.DARK ?
                    SlitteApp.isHighTextContrastEnabled() ? Color.WHITE : ColorManager.getINSTANCE().getBodyText() :
                    SlitteApp.isHighTextContrastEnabled() ? Color.BLACK : ColorManager.getINSTANCE().getBodyText();
            FAIconManager.getInstance(getApplicationContext()).getIconDrawable(getApplicationContext(),
                    faIcon,
                    faIconStyle,
                    chaynsTappIcon ? R.dimen.bottom_navigation_chayns_icon_width : R.dimen.bottom_navigation_icon_width,
                    SlitteApp.isChaynsApp() ? Color.WHITE : color,
                    fill,
                    0).getCurrent().draw(iconCanvas);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return iconBitmap;
    }

    /**
     * Sends a FIRSTTAPP select event for firstTappId and checks menu item 0. The location site
     * view is closed only in the custom-bar mode.
     */
    private void gotoHome() {
        onSelectTabEvent(new OnSelectTapEvent(firstTappId, null, OnSelectTapEvent.TapEventType.FIRSTTAPP, false));
        if (bottomNavigationView != null && bottomNavigationView.getMenu() != null) {
            bottomNavigationView.getMenu().getItem(0).setChecked(true);
        }

        if (!SlitteApp.isChaynsApp()) {
            return;
        }

        closeChaynsSiteView();
    }

    /**
     * Without a location fragment nothing happens. A sticky location keeps its web view
     * background, while a non-sticky one gets the tab background for the current mode and main
     * colour.
     */
    public void setChaynsLocationColors() {
        ChaynsLocationFragment chaynsLocationFragment = m_navigationManager.getChaynsLocationFragment();

        if (chaynsLocationFragment == null) {
            return;
        }

        if (!chaynsLocationFragment.isStickyLocation()) {
            chaynsLocationFragment.getWebView().setBackgroundColor(getTappBackground(chaynsSiteColorMode == null ? ColorManager.MODE.LIGHT : chaynsSiteColorMode, chaynsSiteMainColor));
            chaynsLocationFragment.getWebView().invalidate();
        }

        chaynsLocationFragment.setColorMode(chaynsSiteColorMode);
        chaynsLocationFragment.setMainColor(chaynsSiteMainColor);
    }

    /**
     * Does nothing until the location fragment and its web view exist. The clients, the download
     * handling and then the colours are applied in that order.
     */
    public void setChaynsWebviewSettings() {
        if (m_navigationManager.getChaynsLocationFragment() != null && m_navigationManager.getChaynsLocationFragment().getWebView() != null) {
            m_navigationManager.getChaynsLocationFragment().getWebView().setWebViewClient(new MyWebViewClient());
            m_navigationManager.getChaynsLocationFragment().getWebView().setWebChromeClient(new ChaynsLocationWebChromeClient() {


                @Override
                public boolean onShowFileChooser(final WebView webView, final ValueCallback<Uri[]> filePathCallback, final FileChooserParams fileChooserParams) {
                    // Returning true tells the WebView that this app answers the chooser, so
                    // filePathCallback has to be invoked through handleWebViewOnShowFileChooser.
                    handleWebViewOnShowFileChooser(filePathCallback, fileChooserParams);
                    return true;
                }

                @Override
                public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                    geoLocationCallback = callback;
                    geoLocationString = origin;

                    // The page is allowed the location only once the app holds the location
                    // permission.
                    PermissionManager.checkPermission(SlitteActivity.this, PermissionManager.PERMISSIONS.LOCATION, granted -> {
                        // The retain argument is true, so the WebView remembers the decision for
                        // this origin.
                        geoLocationCallback.invoke(geoLocationString, true, granted);
                    });
                }

                @Override
                public void onPermissionRequest(PermissionRequest request) {
                    // As with the location above, the page gets the camera only once the user has
                    // allowed it to the app; whatever else the page asks for is refused.
                    if (!Arrays.asList(request.getResources()).contains(PermissionRequest.RESOURCE_VIDEO_CAPTURE)) {
                        // A request without camera capture is refused as a whole.
                        runOnUiThread(request::deny);
                        return;
                    }
                    // The PHOTO permission category gates camera access for the page.
                    PermissionManager.checkPermission(SlitteActivity.this, PermissionManager.PERMISSIONS.PHOTO, granted -> runOnUiThread(() -> {
                        if (granted) {
                            // Only video capture is granted, even when the request asked for more
                            // resources.
                            request.grant(new String[]{PermissionRequest.RESOURCE_VIDEO_CAPTURE});
                        } else {
                            request.deny();
                        }
                    }));
                }
            });

            m_navigationManager.getChaynsLocationFragment().getWebView().setDownloadListener((url, userAgent, contentDisposition, mimeType, contentLength) -> {
                // blob urls are not handed to an external viewer
                if (url.startsWith("blob:")) {
                    return;
                }

                // Any other download URL is handed to an app that can view it through ACTION_VIEW.
                Uri source = Uri.parse(url);
                Intent viewIntent = new Intent(Intent.ACTION_VIEW, source);
                startActivity(viewIntent);
            });

            setChaynsLocationColors();
        }
    }

    /**
     * Acts only when the user is logged in. If no fragment exists yet for the smart client tab id,
     * a location view is created: sticky, forced to select the location, without in or out
     * animations, with login and without push notifications. Otherwise the existing fragment is
     * shown.
     */
    public void openDavid3Location() {
            if (LoginManager.getInstance().isLoggedIn()) {
                int tappId = getSmartClientTappId();
                Fragment fragment = m_navigationManager.getFragmentById(tappId);
                if (fragment == null) {
                    Bundle locationUrl = new Bundle();
                    locationUrl.putString("INTENT_EXTRA_TITLE", null);
                    locationUrl.putBoolean("INTENT_NOPUSHNOTIFICATION", true);
                    locationUrl.putBoolean("INTENT_LOGIN", true);
                    locationUrl.putString("TAPP_ID", null);
                    locationUrl.putBoolean("BUNDLE_SHOW_ANIMATION_IN", false);
                    locationUrl.putBoolean("BUNDLE_SHOW_ANIMATION_OUT", false);
                    locationUrl.putBoolean("BUNDLE_FORCE_SELECT_LOCATION", true);
                    locationUrl.putBoolean("BUNDLE_STICKY_LOCATION", true);
                    locationUrl.putString("INTENT_SITEID", "77892-10814");
                    locationUrl.putInt("INTENT_FRAGMENT_TAPPID", tappId);
                    // The external URL is smartClientTappUrl followed directly by the default
                    // server.
                    locationUrl.putString("INTENT_EXTRA_URL_EXTERN", smartClientTappUrl + SlitteApp.getDefaultServer());
                    createChaynsSiteView(locationUrl);
                } else {
                    m_navigationManager.showHideChaynsLocationFragment(tappId, true);
                    // Called directly because reshowing the fragment runs no entry animation that
                    // would trigger it.
                    onLocationAnimationInEnd();
                }
            }
    }




}

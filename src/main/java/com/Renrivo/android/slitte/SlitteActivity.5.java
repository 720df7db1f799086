/*
 * Styles the activity shell and switches between tab content and the location site view. The
 * container gets either a configured solid color or a background image file, with a tinted overlay
 * on top. The bottom bar gets a checked/unchecked tint list, and the status bar gets a color and
 * icon contrast that depend on app flavor, theme mode and the selected tapp. Container and overlay
 * updates go through runOnUiThread. The more-tabs panel is built lazily inside rlMainContent,
 * colored in a posted callback, and toggled by the show/hide methods, which also close the QR
 * scanner panel and restore the bottom-bar selection.
 */
package com.Renrivo.android.slitte;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.SensorEventListener;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import androidx.fragment.app.Fragment;
import com.Renrivo.android.chayns.api.models.LocationSettings;
import com.Renrivo.android.colors.ColorManager;
import com.Renrivo.android.colors.ColorManager.MODE;
import com.Renrivo.android.interfaces.IClientVersionChecker;
import com.Renrivo.android.slitte.components.CustomBottomNavigationView;
import com.Renrivo.android.slitte.components.MoreBottomTabs;
import com.Renrivo.android.slitte.data.FileManager;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.fragments.ChaynsLocationFragment;
import com.Renrivo.android.slitte.fragments.NewURLFragment;
import com.Renrivo.android.slitte.fragments.base.OnTappScrollInterface;
import com.Renrivo.android.slitte.manager.SettingsManager;
import com.Renrivo.android.slitte.manager.TabManager;
import com.Renrivo.android.slitte.navigation.BaseNavigationManager;
import com.Renrivo.android.slitte.nlevellist.NLevelAdapter;
import com.Renrivo.android.slitte.qrscanner.SlidePanel.SlidingUpPanelLayout;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.web.ChaynsLocationWebView;
import com.Renrivo.android.slitte.web.IChaynsWebView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import java.io.File;
import java.util.ArrayList;

public class SlitteActivity extends BaseFragmentActivity implements IClientVersionChecker, BaseNavigationManager.OnPageChanged, OnTappScrollInterface, BaseFragmentActivity.IActivityResult, NLevelAdapter.IActivityInfo, IChaynsWebView.AdContainerListener, SensorEventListener {
    /**
     * Static, so it is shared by every instance. checkChaynsSiteView compares tapp ids against it
     * to decide whether a selection concerns the site view.
     */
    public static int firstTappId;
    private ImageView centerIcon;
    CustomBottomNavigationView customBottomNavigationView;
    private MoreBottomTabs moreBottomTabs;
    public RelativeLayout rlMainContent;
    SlidingUpPanelLayout slidingQRScannerLayout;
    private BottomNavigationView bottomNavigationView;
    private ColorManager.MODE locationColorMode = MODE.LIGHT;
    /**
     * While true, setStatusBarColor returns at once and leaves the status bar untouched.
     */
    private boolean isFirstImageShown;
    /**
     * When true, showMoreTabsView closes the sliding QR scanner so both panels are not open
     * together.
     */
    private boolean isShowSlidingQRScanner;
    /**
     * Together with chaynsSiteMainColor, this colors the status bar in checkChaynsSiteView only
     * when both are non-null; a null mode counts as not dark for the status bar text.
     */
    private ColorManager.MODE chaynsSiteColorMode;
    private String chaynsSiteMainColor;
    /**
     * Only getLastSelectedTappId and isChaynsSiteViewVisible check this for null before use.
     */
    public BaseNavigationManager m_navigationManager = null;

    /**
     * Sets the container background color or image and the overlay color.
     */
    private void setContainerBackground() {
        // The whole container styling is skipped in the chayns app flavor.
        if (!SlitteApp.isChaynsApp()) {
            // 0 means no background color was configured and selects the image branch; a parsed
            // color whose int value is 0 (fully transparent black) takes that branch too.
            int colorValue = 0;
            // The default factor 1 leaves the overlay alpha unchanged when the design supplies no
            // canvas opacity.
            float opacityValue = 1;
            // get location settings from settings
            LocationSettings settings = SettingsManager.getINSTANCE().getLocationSettings();
            final ImageView ivContainerBg = (ImageView) findViewById(R.id.ivContainerBg);
            final View vContainerOverlay = findViewById(R.id.vContainerOverlay);

            if (settings != null && settings.getDesign() != null) {
                if (settings.getDesign().getBackgroundColor() != null) {
                    // Color.parseColor throws IllegalArgumentException for an unparseable string,
                    // and nothing here catches it.
                    colorValue = Color.parseColor(settings.getDesign().getBackgroundColor());
                }
                // Canvas opacity is read even without a background color, because it always feeds
                // the overlay further down.
                opacityValue = settings.getDesign().getCanvasOpacity();
            }

            if (colorValue != 0) {

                final int bgColorValue = colorValue;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Clearing the image keeps an earlier background image from covering the
                        // new solid color.
                        ivContainerBg.setImageDrawable(null);
                        rlMainContent = (RelativeLayout) findViewById(R.id.rlMainContent);
                        rlMainContent.setBackgroundColor(bgColorValue);
                    }
                });

            } else {
                // get app background image
                File file = new File(FileManager.getImagePath(SlitteApp.getAppContext(), FileManager.eImageTypes.BackgroundImage, "app_background.png"));
                // Without the file, the container background is left as it was.
                if (file.exists() == true) {
                    Bitmap bitmapBg;
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // With inJustDecodeBounds, decodeFile only fills outWidth/outHeight and
                    // allocates no pixels, so the size is known before the real decode.
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(file.getPath(), options);
                    int imageWidth = options.outWidth;
                    int imageHeight = options.outHeight;
                    bitmapBg = decodeSampledBitmap(file.getAbsolutePath(), imageWidth, imageHeight);

                    // use image on ui thread
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // create new Drawable Image from loaded Bitmap with AppContext
                            BitmapDrawable bd = new BitmapDrawable(getResources(), bitmapBg);
                            if (ivContainerBg != null) {
                                // set image
                                ivContainerBg.setImageDrawable(bd);
                            }
                        }
                    });
                }
            }

            // This reuses colorValue for the overlay base: light gray unless the theme mode is
            // DARK, in which case it is the toolbar color.
            colorValue = SettingsManager.getINSTANCE().getThemeMode() != MODE.DARK ? Color.parseColor("#FFF9F9F9") : ColorManager.getINSTANCE().getToolbar();

            final int ovColorValue = colorValue;
            final float ovOpacityValue = opacityValue;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int colorValue;
                    // Any opacity above -1 scales the base color's alpha. Otherwise the tapp
                    // background is used unchanged; for example, base 0xFFF9F9F9 with opacity 0.5
                    // becomes alpha round(255*0.5)=128, giving 0x80F9F9F9.
                    if (ovOpacityValue > -1) {
                        colorValue = getColorWithAlpha(ovColorValue, ovOpacityValue);
                    } else {
                        colorValue = ColorManager.getINSTANCE().getTappBackground();
                    }
                    vContainerOverlay.setBackgroundColor(colorValue);
                }
            });
        }
    }

    public void setBottomNavigationBarColor() {
        MODE colorMode = SettingsManager.getINSTANCE().getThemeMode();
        // When the test preference exists, it overrides the configured theme mode, so both
        // directions can be tried on any site.
        if (Preferences.exists(SlitteApp.getAppContext(), "PREF_DARK_MODE_TEST")) {
            colorMode = Preferences.getPreference(SlitteApp.getAppContext(), "PREF_DARK_MODE_TEST", false) ? MODE.DARK : MODE.LIGHT;
        }

        // These zero defaults stay zero for itemBackground and inactiveColor in the chayns flavor,
        // which sets only the item and active colors.
        int itemBackground = 0;
        int itemColor = 0;
        int activeColor = 0;
        int inactiveColor = 0;

        if (SlitteApp.isChaynsApp()) {
            itemColor = Color.parseColor("#ffffff");
            activeColor = Color.parseColor("#ffffff");
        } else {
            // These start as dark-mode values; the light branch below overwrites the background
            // and inactive color.
            itemBackground = ColorManager.getINSTANCE().getToolbar();
            inactiveColor = getResources().getColor(R.color.custom_bootom_nav_bar_inactive_light_mode);
            if (colorMode != MODE.DARK) {
                itemBackground = Color.parseColor("#FFF9F9F9");
                inactiveColor = getResources().getColor(R.color.custom_bootom_nav_bar_inactive_dark_mode);
                itemColor = ColorManager.getINSTANCE().getDialogButtonBackgroundActive();
                // default colors
                activeColor = SlitteApp.isHighTextContrastEnabled() ? Color.parseColor("#000000") : Color.parseColor("#aaaaaa");
            } else {
                itemColor = ColorManager.getINSTANCE().getBodyText();
                // default colors
                activeColor = SlitteApp.isHighTextContrastEnabled() ? Color.parseColor("#ffffff") : Color.parseColor("#818181");
            }

            // set sliding layout colors
            if (slidingQRScannerLayout != null) {
                int finalItemBackground = itemBackground;
                // The callback ignores its argument and paints the bottom navigation with the
                // captured background. The effectively final copy is required because
                // itemBackground is reassigned above.
                slidingQRScannerLayout.setSlidingColor(itemBackground, inactiveColor, locationColorMode, c -> bottomNavigationView.setBackgroundColor(finalItemBackground));
            }
        }

        // ColorStateList returns the color of the first matching state set, so state_checked must
        // come first. Otherwise the enabled entry would match checked items too, and only checked
        // items get itemColor.
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_checked},
                new int[]{android.R.attr.state_enabled},
                new int[]{-android.R.attr.state_checked},
                new int[]{-android.R.attr.state_enabled},
        };
        int[] colors = new int[]{
                itemColor,
                activeColor,
                activeColor,
                activeColor,
        };

        ColorStateList navList = new ColorStateList(states, colors);
        // One list tints both icons and labels, so they always switch color together.
        bottomNavigationView.setItemIconTintList(navList);
        bottomNavigationView.setItemTextColor(navList);
    }

    public void forceReloadTapp() {
        if (SlitteApp.isChaynsApp()) {
            // In the chayns flavor, only a NewURLFragment with a web view is refreshed:
            // checkReload runs and the fragment is shown again.
            Fragment fragment = m_navigationManager.getCurrentFragment();
            if (fragment instanceof NewURLFragment) {
                NewURLFragment urlFragment = (NewURLFragment) fragment;
                if (urlFragment.getWebView() != null) {
                    if (SlitteApp.isChaynsApp()) {
                        urlFragment.getWebView().checkReload();
                        m_navigationManager.showFragment(fragment);
                    } else {
                        int tappId = TabManager.getINSTANCE().getCurrentTappId();
                        String url = SlitteApp.getTappURLParam(tappId);
                        urlFragment.getWebView().loadUrl("javascript:window.chayns.selectTapp({\"id\":" + tappId + "}, \"" + url + "\")");
                    }
                }
            }
        } else {
            // In other flavors, the location web view is reloaded if both the fragment and its web
            // view exist.
            if (m_navigationManager.getChaynsLocationFragment() != null) {
                ChaynsLocationWebView webView = m_navigationManager.getChaynsLocationFragment().getWebView();
                if (webView != null) {
                    webView.reload();
                }
            }
        }
    }

    public int getLastSelectedTappId() {
        if (m_navigationManager != null) {
            return m_navigationManager.getLastSelectedTappId();
        }
        // -500 is returned as a sentinel when no navigation manager has been set yet.
        return -500;
    }


    /**
     * Create a new color value with an opacity value.
     *
     * @param color  base color
     * @param factor factor applied to the alpha of the base color
     * @return new color with opacity
     */
    private int getColorWithAlpha(int color, float factor) {
        // The existing alpha is scaled, not replaced, so an already translucent color gets more
        // transparent. A factor in 0..1 keeps alpha within 0..255; for example, 255*0.3 rounds to
        // 77.
        int alpha = Math.round(Color.alpha(color) * factor);
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        return Color.argb(alpha, red, green, blue);
    }

    /**
     * Sets the status bar color.
     */
    private void setStatusBarColor() {
        if (isFirstImageShown) {
            return;
        }

        if (SlitteApp.isChaynsApp()) {
            // The theme counts as dark when the device dark mode is on or the location color mode
            // is DARK.
            boolean isDarkTheme = (SlitteApp.isChaynsApp() && SlitteApp.isDarkModeOn(this)) ||
                    (getLocationColorMode() == MODE.DARK) ||
                    (!SlitteApp.isChaynsApp() && (ColorManager.getINSTANCE().getMode() == MODE.DARK));
            if (isDarkTheme) {
                SlitteApp.setStatusBarColor(this, Color.TRANSPARENT);
            } else {
                if (customBottomNavigationView != null && customBottomNavigationView.getMenuItemAt(customBottomNavigationView.getCurrentTabIndex()) != null) {
                    Tab selectTab = customBottomNavigationView.getMenuItemAt(customBottomNavigationView.getCurrentTabIndex()).getTab();
                    // In a light theme, only the smart client tapp gets a white status bar; every
                    // other case, including missing navigation or tab data, falls back to
                    // transparent.
                    if (selectTab != null && selectTab.getTappID() == getSmartClientTappId()) {
                        SlitteApp.setStatusBarColor(this, Color.WHITE);
                    } else {
                        SlitteApp.setStatusBarColor(this, Color.TRANSPARENT);
                    }
                } else {
                    SlitteApp.setStatusBarColor(this, Color.TRANSPARENT);
                }
            }
            // The same dark flag drives the status bar icon contrast so the icons stay readable on
            // the chosen color.
            SlitteApp.setStatusBarTextColor(this, isDarkTheme);
        } else {
            // Outside the chayns flavor, the status bar takes the tapp background, and its icon
            // contrast follows the ColorManager mode.
            SlitteApp.setStatusBarColor(this, ColorManager.getINSTANCE().getTappBackground());
            boolean isDarkTheme = (ColorManager.getINSTANCE().getMode() == MODE.DARK) ? true : false;
            SlitteApp.setStatusBarTextColor(this, isDarkTheme);
        }
        if (centerIcon != null) {
            centerIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Checks if the selection changes to the smart client site view.
     *
     * @param lastTappId tapp id to check against the first tapp
     * @param selTappId  selected tapp id
     */
    public void checkChaynsSiteView(int lastTappId, int selTappId) {
        // When the last tapp is not the first tapp, the site view is hidden, the bar resets to
        // index 0, and the status bar is recomputed.
        if (lastTappId != firstTappId) {
            showHideChaynsSiteView(false);
            if (customBottomNavigationView != null) {
                customBottomNavigationView.setSelectionIndex(0);
            }
            setStatusBarColor();
            return;
        }

        // check if smart client location is already visible
        if (selTappId == firstTappId && m_navigationManager.isShowLocation()) {
            if (slidingQRScannerLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED || slidingQRScannerLayout.getPanelState() == SlidingUpPanelLayout.PanelState.SEARCH) {
                closeSlidingQRScanner();
            } else {
                closeChaynsSiteView();
            }
            if (customBottomNavigationView != null) {
                customBottomNavigationView.setSelectionIndex(0);
            }
            return;
        }

        // Otherwise the site view is shown, and the status bar uses the cached site color mode and
        // main color.
        showHideChaynsSiteView(true);

        if (chaynsSiteColorMode != null && chaynsSiteMainColor != null) {
            SlitteApp.setStatusBarColor(this, getTappBackground(chaynsSiteColorMode, chaynsSiteMainColor));
        }

        SlitteApp.setStatusBarTextColor(this, chaynsSiteColorMode != null && chaynsSiteColorMode == MODE.DARK);
    }

    /**
     * Returns a boolean if smart client web view is active.
     *
     * @return true if the location fragment has been created
     */
    public boolean isChaynsSiteView() {
        // This reports only whether the fragment was created; isChaynsSiteViewVisible checks
        // actual visibility.
        return m_navigationManager.isChaynsLocationFragmentCreated();
    }

    /**
     * Returns a boolean if webview is visible.
     *
     * @return true if the location fragment and its web view are visible
     */
    public boolean isChaynsSiteViewVisible() {
        if (m_navigationManager != null) {
            ChaynsLocationFragment chaynsLocationFragment = m_navigationManager.getChaynsLocationFragment();
            // All four checks must hold: the fragment exists, its web view exists, the web view is
            // VISIBLE, and the fragment reports isVisible().
            if (chaynsLocationFragment != null && chaynsLocationFragment.getWebView() != null
                    && chaynsLocationFragment.getWebView().getVisibility() == View.VISIBLE && chaynsLocationFragment.isVisible()) {
                return true;
            }
        }
        return false;
    }

    public String getChaynsSiteViewColor() {
        return chaynsSiteMainColor;
    }

    public void hideShowMoreTabsView() {
        // A missing panel counts as hidden, so the first call shows it.
        if (moreBottomTabs != null && moreBottomTabs.getVisibility() == View.VISIBLE) {
            hideMoreTabsView();
        } else {
            showMoreTabsView();
        }
    }

    private void createMoreTabsView() {
        try {
            // An already visible panel is kept rather than rebuilt.
            if (moreBottomTabs != null && moreBottomTabs.getVisibility() == View.VISIBLE) {
                return;
            }
            // create more view
            ArrayList<Tab> tappIds = SlitteApp.getMyChaynsMoreViewTapps();
            if (rlMainContent == null) {
                rlMainContent = (RelativeLayout) findViewById(R.id.rlMainContent);
            }
            // The old panel is removed before it is replaced so two panels never stack inside
            // rlMainContent.
            if (moreBottomTabs != null) {
                rlMainContent.removeView(moreBottomTabs);
            }
            moreBottomTabs = new MoreBottomTabs(this, rlMainContent, tappIds);
            // The panel starts hidden; callers make it visible through show().
            moreBottomTabs.setVisibility(View.GONE);

            // Light-mode colors are the defaults and are replaced when the location color mode is
            // DARK or the device dark mode is on.
            int bottomBackgroundColor = getResources().getColor(R.color.more_bottom_background_color_light_mode);
            int bottomBackgrounTextdColor = getResources().getColor(R.color.more_bottom_text_color_light_mode);
            int moreTabTextColor = getResources().getColor(R.color.more_bottom_background_name_color_light_mode);
            int moreIndicatorColor = getResources().getColor(R.color.custom_bootom_nav_bar_inactive_light_mode);
            //set Colors
            if (getLocationColorMode() == MODE.DARK || SlitteApp.isDarkModeOn(this)) {
                bottomBackgroundColor = getResources().getColor(R.color.more_bottom_background_color_dark_mode);
                bottomBackgrounTextdColor = getResources().getColor(R.color.more_bottom_text_color_dark_mode);
                moreTabTextColor = getResources().getColor(R.color.more_bottom_background_name_color_dark_mode);
                moreIndicatorColor = getResources().getColor(R.color.custom_bootom_nav_bar_inactive_dark_mode);
            }

            final int finalBottomBackgroundColor_1 = bottomBackgroundColor;
            final int finalBottomBackgrounTextdColor_1 = bottomBackgrounTextdColor;
            final int finalBottomBackgroundColor_2 = bottomBackgroundColor;
            final int finalMoreTabTextColor = moreTabTextColor;
            final int finalMoreIndicatorColor = moreIndicatorColor;

            // Handler() binds to the calling thread's looper, so the coloring runs after the
            // current message, once the new panel is attached.
            new Handler().post(() -> {
                if (moreBottomTabs != null) {
                    // set colors
                    moreBottomTabs.setBackgroundColor(finalBottomBackgroundColor_1, finalBottomBackgrounTextdColor_1, finalBottomBackgroundColor_2, finalMoreTabTextColor, finalMoreIndicatorColor);
                    moreBottomTabs.setVisibility(View.GONE);
                }
            });
        } catch (Exception e) {
            // A failure is only logged, so moreBottomTabs may still be null or the previous panel
            // afterward.
            e.printStackTrace();
        }
    }

    public void showMoreTabsView() {
        // A null panel is created and shown at once. An existing one is shown only when it is
        // hidden and has at least one tab.
        if (moreBottomTabs == null) {
            createMoreTabsView();
            moreBottomTabs.show();
        } else if (moreBottomTabs.getVisibility() != View.VISIBLE && moreBottomTabs.getMoreTabsList().size() > 0) {
            moreBottomTabs.show();
        }
        // Opening the more-tabs panel always closes an open QR scanner.
        if (isShowSlidingQRScanner) {
            closeSlidingQRScanner();
        }
    }

    public void hideMoreTabsView() {
        if (moreBottomTabs != null && moreBottomTabs.getVisibility() == View.VISIBLE) {
            // The selection is cleared through the static instance getter before the panel hides.
            SlitteActivity.getInstance().getCustomBottomNavigationView().clearSelection();
            moreBottomTabs.hide();

            if (customBottomNavigationView == null) return;

            int tappId = TabManager.getINSTANCE().getCurrentTappId();
            // While the site view is visible, the bar stays cleared unless the current tapp
            // matches the david3_tappid resource.
            if (isChaynsSiteViewVisible()) {
                if (tappId != getResources().getInteger(R.integer.david3_tappid)) {
                    return;
                }
            }
            // The bar then re-highlights the tapp that is actually current, instead of the
            // more-tabs entry.
            customBottomNavigationView.selectTapp(tappId);
        }
    }
}

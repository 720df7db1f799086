/*
 * Reacts to album and tapp selections posted on an Otto event bus, and keeps the bottom navigation
 * bar in step with the selected tapp. For a tapp selection it runs the UI updates: status bar
 * colour, bottom-bar selection, fragment container margin, drawer, header text and profile image.
 * It then hands the event to a SelectTappTask on a background pool. Each bottom menu item stores
 * its tapp id as text in its condensed title, and that text is what isItemInBottomTabs and
 * setSelectedTabItem parse to find a tapp's item. While m_activityPaused is true, a tapp event
 * whose tab has no bottom item is parked in m_outStandingTappSelectEvent instead of being handled.
 */
package com.Renrivo.android.slitte;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.SensorEventListener;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.drawerlayout.widget.DrawerLayout;
import com.Renrivo.android.chayns.api.models.LayoutOptions;
import com.Renrivo.android.chayns.api.models.Suffix;
import com.Renrivo.android.chayns.calls.action.general.SetBottomTappsCall;
import com.Renrivo.android.colors.ColorManager;
import com.Renrivo.android.database.manager.DBAlbumsManager;
import com.Renrivo.android.helpers.StaticMethods;
import com.Renrivo.android.icons.iconify.Iconify;
import com.Renrivo.android.interfaces.IClientVersionChecker;
import com.Renrivo.android.slitte.components.CustomBottomNavigationView;
import com.Renrivo.android.slitte.components.MoreBottomTabs;
import com.Renrivo.android.slitte.data.model.Album;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.events.OnSelectAlbumEvent;
import com.Renrivo.android.slitte.events.OnSelectTapEvent;
import com.Renrivo.android.slitte.fragments.base.OnTappScrollInterface;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.manager.SubTappManager;
import com.Renrivo.android.slitte.manager.TabManager;
import com.Renrivo.android.slitte.navigation.BaseNavigationManager;
import com.Renrivo.android.slitte.nlevellist.NLevelAdapter;
import com.Renrivo.android.slitte.qrscanner.SlidePanel.SlidingUpPanelLayout;
import com.Renrivo.android.slitte.task.SelectTappTask;
import com.Renrivo.android.slitte.web.IChaynsWebView;
import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.squareup.otto.Subscribe;
import com.renrivo.utilities.logger.Log;

import de.hdodenhof.circleimageview.CircleImageView;
import java.util.ArrayList;

public class SlitteActivity
        extends BaseFragmentActivity
        implements IClientVersionChecker,
        BaseNavigationManager.OnPageChanged,
        OnTappScrollInterface,
        BaseFragmentActivity.IActivityResult,
        NLevelAdapter.IActivityInfo,
        IChaynsWebView.AdContainerListener,
        SensorEventListener {

    // region member
    final static String TAG = SlitteActivity.class.getName();

    /**
     * Static, so every instance shares it; a tapp with this id gets the welcome header and the
     * infocenter bottom margin.
     */
    public static int firstTappId;

    private BottomNavigationView bottomNavigationView;
    private MoreBottomTabs moreBottomTabs;

    private DrawerLayout m_DrawerLayout;

    /**
     * Saved across recreation as its enum ordinal, so reordering the enum constants changes what a
     * saved value maps to.
     */
    private Globals.eUserModes m_userMode = Globals.eUserModes.User;

    /**
     * Configured bottom tabs; addTabToBottomTabView checks the last menu item against these ids to
     * choose between appending and replacing.
     */
    private ArrayList<Tab> bottomTabs;

    /**
     * Last item chosen by setSelectedTabItem or setSelectedTabPosition; the UI-thread lambda in
     * setSelectedTabPosition reads it when it runs, not when it is posted.
     */
    private MenuItem currentItem;
    /**
     * Together with the mode below, used to colour the status bar for a tapp TabManager does not
     * know, once the location fragment exists.
     */
    private String chaynsSiteMainColor;
    private ColorManager.MODE chaynsSiteColorMode;
    private CircleImageView profileImage;
    private ImageView centerIcon;

    /**
     * The navigation manager.
     */
    public BaseNavigationManager m_navigationManager = null;

    private RelativeLayout rlFragmentContainer;

    /**
     * When true, a tapp event that is not handled through the Intercom branch is stored in
     * m_outStandingTappSelectEvent and not run.
     */
    public boolean m_activityPaused;

    /**
     * Copied from checkTutorial in setSelectedTabItem when the first tapp is selected.
     */
    private boolean mShowNoSitesView;

    public OnSelectTapEvent m_outStandingTappSelectEvent;

    SlidingUpPanelLayout slidingQRScannerLayout;
    CustomBottomNavigationView customBottomNavigationView;

    /**
     * Its value is used for a clicked tapp's icon whenever that tapp has any icon style of its
     * own.
     */
    private SetBottomTappsCall.IconStyle defaultIconStyle;
    /**
     * A tapp with this id is never added to the bottom bar, and selecting it picks the first
     * numeric menu item.
     */
    private int defaultGroupId;
    private String siteId;
    /**
     * Holds TabManager's current tapp id from just before a new selection is handled.
     */
    private int previousTabId;
    public boolean checkTutorial;
    // endregion

    /**
     * Check if service is running.
     * @param serviceClass the service class
     * @return True if service is running otherwise false
     */
    public boolean isMyServiceRunning(Class<?> serviceClass) {
        // Compares class names across the list of running services and stops at the first match; a
        // null ActivityManager yields false.
        ActivityManager manager = (ActivityManager) SlitteApp.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null) {
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (serviceClass.getName().equals(service.service.getClassName())) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {

        Log.v(TAG, "OnSaveInstanceState");
        // Stores the ordinal, not the name, so a reader must map it back through the enum's values
        // array.
        outState.putInt("BUNDLE_INSTANCE_STATE_USERMODE", m_userMode.ordinal());
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(final Bundle state) {
        super.onRestoreInstanceState(state);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Subscribe
    public void selectAlbumEvent(OnSelectAlbumEvent event) {
        Log.v(TAG, "selectAlbumEvent");

        String selectedAlbum = event.getSelectedAlbum();

        Intent intent = new Intent(this, PhotoAlbumImagesActivity.class);
        Album album;

        // Digit-only strings are treated as numeric album ids, others as a string key: "42" looks
        // up getAlbum(42L), "summer" looks up getAlbum("summer"). A digit string beyond the long
        // range makes parseLong throw NumberFormatException.
        if (selectedAlbum.matches("\\d+")) {
            album = DBAlbumsManager.getInstance().getAlbum(Long.parseLong(selectedAlbum));
        } else {
            album = DBAlbumsManager.getInstance().getAlbum(selectedAlbum);
        }

        // An unknown album opens nothing and gives no feedback.
        if (album == null) {
            return;
        }

        intent.putExtra("INTENT_EXTRA_ALBUM_DATA", album);
        startActivity(intent);
    }

    @Subscribe
    public void onSelectTabEvent(final OnSelectTapEvent outStandingTappSelectEvent) {
        // Tapp events are handled only in the chayns app; other builds ignore them here.
        if (!SlitteApp.isChaynsApp()) {
            return;
        }

        if (centerIcon != null) {
            centerIcon.setVisibility(View.GONE);
        }

        if (slidingQRScannerLayout != null && slidingQRScannerLayout.getPanelState() != SlidingUpPanelLayout.PanelState.COLLAPSED) {
            closeSlidingQRScanner();
        }
        restoreShowNoSitesView(outStandingTappSelectEvent.getTappID());
        restoreQrScannerBounceInterval(outStandingTappSelectEvent.getTappID());

        final TabManager tabManagerInstance = TabManager.getINSTANCE();
        // Captured before SelectTappTask runs, so it keeps the id of the tapp being left.
        previousTabId = tabManagerInstance.getCurrentTappId();

        // Top-level tapps are looked up first, then sub-tapps; an id found in neither drops the
        // event without any UI change.
        final Tab tapp = tabManagerInstance.getTapp(outStandingTappSelectEvent.getTappID());
        Tab tab;

        if (tapp == null) {
            tab = SubTappManager.getINSTANCE().getSubTapp(outStandingTappSelectEvent.getTappID());
            if (tab == null) {
                return;
            }
        } else {
            tab = tapp;
        }

        // A tab that has a bottom item closes an open Intercom thread and goes on even while
        // paused. Any other tab is parked while paused and returns here, to be handled later.
        if (isItemInBottomTabs(tab) != null && IntercomThreadActivity.getInstance() != null) {
            IntercomThreadActivity.getInstance().finish();
        } else {
            if (m_activityPaused) {
                m_outStandingTappSelectEvent = outStandingTappSelectEvent;
                return;
            }
        }

        // Clears a parked event once handling proceeds, so the same event is not replayed.
        m_outStandingTappSelectEvent = null;

        runOnUiThread(() -> {
            final Tab tappNested = tabManagerInstance.getTapp(outStandingTappSelectEvent.getTappID());

            // Top-level tapps use the general status-bar colour. Sub-tapps are coloured only after
            // the location fragment exists: the site colour is applied on Android 6.0 or later
            // when both site values are known, and the text-colour flag is true only in DARK mode.
            if (tappNested != null) {
                setStatusBarColor();
            } else {
                if (m_navigationManager.isChaynsLocationFragmentCreated()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (chaynsSiteColorMode != null && chaynsSiteMainColor != null) {
                            SlitteApp.setStatusBarColor(SlitteActivity.this, getTappBackground(chaynsSiteColorMode, chaynsSiteMainColor));
                        }
                    }

                    SlitteApp.setStatusBarTextColor(SlitteActivity.this, chaynsSiteColorMode != null && chaynsSiteColorMode == ColorManager.MODE.DARK);
                }
            }

            if (SlitteApp.isChaynsApp()) {
                if (customBottomNavigationView != null && tappNested != null) {
                    customBottomNavigationView.selectTapp(tappNested.getTappID());
                }

                // A tab without a bottom item removes any highlight and marks index 4, the fixed
                // slot, in the default scheme colour.
                if (isItemInBottomTabs(tab) == null) {
                    clearBottomViewSelection();
                    setBottomViewSelectedItem(4, SlitteApp.getDefaultColorSchemeColor());
                }
            }
        });

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        if (SlitteApp.isChaynsApp()) {
            runOnUiThread(() -> {
                RelativeLayout.LayoutParams rllp = (RelativeLayout.LayoutParams) rlFragmentContainer.getLayoutParams();

                float bottomMargin = getResources().getDimension(R.dimen.fragment_bottom_margin_infocenter);
                rllp.bottomMargin = (int) bottomMargin;

                // Starts from the infocenter margin and switches to the other-tapps margin unless
                // the id equals firstTappId; the int cast drops fractions, so 56.5 becomes 56
                // pixels.
                bottomMargin = outStandingTappSelectEvent.getTappID() != firstTappId ?
                        getResources().getDimension(R.dimen.fragment_bottom_margin_other_tapps) : bottomMargin;
                rllp.bottomMargin = (int) bottomMargin;

                rlFragmentContainer.setLayoutParams(rllp);
            });
        }

        Handler handler = new Handler(Looper.getMainLooper());
        // Posted to the main looper, so the right drawer closes after the UI work already queued
        // ahead of it.
        handler.post(() -> {
            // check if right drawer is open and close it
            if (m_DrawerLayout != null && m_DrawerLayout.isDrawerOpen(Gravity.END))
                m_DrawerLayout.closeDrawers();
        });

        if (SlitteApp.isChaynsApp()) {
            // The first tapp shows a greeting built from the first name, or from the last name
            // when the first name is empty.
            if (tab.getTappID() == firstTappId) {
                String firstName = LoginManager.getInstance().getFirstName();

                if (TextUtils.isEmpty(firstName)) {
                    firstName = LoginManager.getInstance().getLastName();
                }

                final String headerText = getResources().getString(R.string.header_welcome_text);
                // "##name##" is filled in when a name exists; otherwise " ##name##" is removed
                // together with its leading space. If the resource read "Hello ##name##", "Anna"
                // gives "Hello Anna" and no name gives "Hello".
                String header = !TextUtils.isEmpty(firstName) ? headerText.replace("##name##", firstName) : headerText;
                header = header.replace(" ##name##", "");

                setHeaderText(header);
            } else {
                setHeaderText(tab.getText());
            }

            runOnUI(() -> {
                if (profileImage != null) {
                    // The profile image is hidden only for tapp id -2 and shown for every other
                    // tapp.
                    if (tab.getTappID() != -2) {
                        profileImage.setVisibility(View.VISIBLE);
                    } else {
                        profileImage.setVisibility(View.GONE);
                    }
                }
            });
        }

        SelectTappTask selectTappTask = new SelectTappTask(this, outStandingTappSelectEvent);
        // The thread-pool executor lets this task run alongside other AsyncTasks instead of
        // waiting in the default serial queue.
        selectTappTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Parses each item's condensed title as a tapp id and returns the last item that matches.
     * Scanning stops at the first non-digit title and returns whatever was found before it. A
     * title that does not parse, such as one beyond the int range, is logged and skipped.
     */
    private MenuItem isItemInBottomTabs(Tab clickedTapp) {
        Menu menu = bottomNavigationView.getMenu();

        MenuItem inTabItem = null;

        for (int i = 0; i < menu.size(); i++) {
            MenuItem menuGroups = menu.getItem(i);

            if (menuGroups == null) {
                continue;
            }

            final CharSequence titleCondensed = menuGroups.getTitleCondensed();

            if (titleCondensed == null) {
                continue;
            }

            try {
                String tappId = titleCondensed.toString();
                if (!TextUtils.isDigitsOnly(tappId)) {
                    return inTabItem;
                }

                if (Integer.parseInt(tappId) == clickedTapp.getTappID()) {
                    inTabItem = menuGroups;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return inTabItem;
    }

    /**
     * Puts a clicked tapp into the bottom bar: an existing item is checked; otherwise a new item
     * is appended or the last item is replaced. Badges are added afterwards outside the chayns
     * app.
     */
    private void addTabToBottomTabView(Tab clickedTapp) {
        if (clickedTapp == null) {
            return;
        }

        if (clickedTapp.getLayoutOptions() == null) {
            return;
        }

        // Tapps that are null, have no layout options or use EXCLUSIVE view mode never get a
        // bottom item.
        if (clickedTapp.getLayoutOptions().getViewMode() == LayoutOptions.ViewModes.EXCLUSIVE) {
            return;
        }

        MenuItem inTabItem = isItemInBottomTabs(clickedTapp);

        if (inTabItem != null) {
            // Exclusive checkability lets checking this item uncheck the rest of group 0.
            bottomNavigationView.getMenu().setGroupCheckable(0, true, true);
            inTabItem.setChecked(true);
            return;
        }

        if (clickedTapp.getTappID() == defaultGroupId) {
            return;
        }

        // if menu has 5 or more items replace last item
        int menuSize = bottomNavigationView.getMenu().size();

        if (menuSize <= 0) {
            Log.e(TAG, "bottomNavigationView menu size <= 0");

            return;
        } else if (menuSize < 5) {
            String tappId = bottomNavigationView.getMenu().getItem(menuSize - 1).getTitleCondensed().toString();
            boolean inBottomTabs = false;

            int currentTapIndex = Integer.parseInt(tappId);

            if (bottomTabs != null && bottomTabs.size() > 0) {
                for (Tab bottomTab : bottomTabs) {
                    if (currentTapIndex == bottomTab.getTappID()) {
                        inBottomTabs = true;
                        break;
                    }
                }
            }

            if (inBottomTabs) {
                addNewBottomTab(clickedTapp);
            } else {
                if ((bottomNavigationView.getMenu().size() - 1) > -1) {
                    replaceLastBottomTab(clickedTapp);
                }
            }
        } else {
            if ((bottomNavigationView.getMenu().size() - 1) > -1) {
                replaceLastBottomTab(clickedTapp);
            }
        }

        // The chayns app stops here, so badges and label padding are set only in other builds.
        if (SlitteApp.isChaynsApp()) {
            return;
        }

        // add badge
        BottomNavigationMenuView badgeRootView = (BottomNavigationMenuView) bottomNavigationView.getChildAt(0);
        // The badge goes on the last item view, the slot the new or replaced tapp takes.
        BottomNavigationItemView badgeViewItem = (BottomNavigationItemView) badgeRootView.getChildAt(bottomNavigationView.getMenu().size() - 1);

        if (badgeViewItem != null) {
            Suffix badgeData = clickedTapp.getSuffix();

            com.Renrivo.android.chayns.api.models.View badge = null;

            Integer badgeType = null;

            if (badgeData != null) {
                badge = badgeData.getText();
                badgeType = badgeData.getType();
            }

            // A badge is shown only for suffix type 1 with non-empty text; otherwise any existing
            // badge view is removed.
            if (badge != null && !TextUtils.isEmpty(badge.getValue()) && badgeType == 1) {
                View badgeRoot = badgeViewItem.findViewById(R.id.rlBadge);

                if (badgeRoot == null) {
                    // The badge layout is inflated only once per item view and found by rlBadge on
                    // later calls.
                    badgeRoot = LayoutInflater.from(this).inflate(R.layout.badge_layout, badgeViewItem, false);
                    badgeViewItem.addView(badgeRoot);
                }

                View customView = badgeRoot;

                TextView badgeTextView = customView.findViewById(R.id.badge);
                badgeTextView.setText(badge.getValue());

                badgeTextView.setVisibility(View.VISIBLE);
            } else {
                //region clear badge
                View badgeRoot = badgeViewItem.findViewById(R.id.rlBadge);
                badgeViewItem.removeView(badgeRoot);
                //endregion
            }

            // Gives every item's large and small labels 10 px side padding and an end ellipsis, so
            // long tapp names are cut off with an ellipsis instead of overflowing.
            if (bottomTabs != null && bottomTabs.size() > 0) {
                // set label padding of all items
                for (int j = 0; j < bottomNavigationView.getMenu().size(); j++) {
                    BottomNavigationItemView item = (BottomNavigationItemView) badgeRootView.getChildAt(j);

                    if (item == null) {
                        continue;
                    }

                    TextView titleView = item.findViewById(com.google.android.material.R.id.largeLabel);
                    titleView.setEllipsize(TextUtils.TruncateAt.END);
                    titleView.setPadding(10, 0, 10, 0);
                    titleView.requestLayout();

                    TextView shortTitleView = item.findViewById(com.google.android.material.R.id.smallLabel);
                    shortTitleView.setEllipsize(TextUtils.TruncateAt.END);
                    shortTitleView.setPadding(10, 0, 10, 0);
                    shortTitleView.requestLayout();
                }
            }
        }

        bottomNavigationView.invalidate();
    }

    private void addNewBottomTab(Tab clickedTapp) {
        runOnUI(new Runnable() {
            @Override
            public void run() {
                Iconify.FAIconStyle iconStyle = null;

                if (clickedTapp.getIconStyle() != null) {
                    // Uses the activity's default style value, not the tapp's own, whenever the
                    // tapp has any style.
                    iconStyle = Iconify.FAIconStyle.fromInt(defaultIconStyle.getValue());
                }

                Bitmap icon = iconAsBitmap(clickedTapp.getIcon(), false, false, iconStyle);
                BitmapDrawable bicon = new BitmapDrawable(getResources(), icon);
                MenuItem item = null;

                // Uses the tapp id as the item id and the current size as its order, so the new
                // item sorts last and findItem can find it by that id.
                bottomNavigationView.getMenu().add(0, clickedTapp.getTappID(), bottomNavigationView.getMenu().size(), clickedTapp.getText()).setIcon(bicon).setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT);
                item = bottomNavigationView.getMenu().findItem(clickedTapp.getTappID());

                // The condensed title carries the sub-tapp id when there is one, and that is the
                // id later matching reads.
                if (clickedTapp.getSubTapp() != null) {
                    item.setTitleCondensed(String.valueOf(clickedTapp.getSubTapp().getTappID()));
                } else {
                    item.setTitleCondensed(String.valueOf(clickedTapp.getTappID()));
                }

                item.setChecked(true);
                adjustBottomTabsPadding();
            }
        });
    }

    private void replaceLastBottomTab(Tab clickedTapp) {
        runOnUI(new Runnable() {
            @Override
            public void run() {
                MenuItem item = bottomNavigationView.getMenu().getItem(bottomNavigationView.getMenu().size() - 1);

                Iconify.FAIconStyle iconStyle = null;

                if (clickedTapp.getIconStyle() != null) {
                    iconStyle = Iconify.FAIconStyle.fromInt(defaultIconStyle.getValue());
                }

                Bitmap icon = iconAsBitmap(clickedTapp.getIcon(), false, false, iconStyle);
                BitmapDrawable bicon = new BitmapDrawable(getResources(), icon);

                String iconUrl = clickedTapp.getIconUrl();
                String base64 = clickedTapp.getIconBase64();

                // Icon source priority: base64 data (taken from the icon when no base64 field is
                // set), then a valid icon URL, then the drawn font icon with a reset.
                if (base64 == null) {
                    base64 = clickedTapp.getIcon();
                }

                if (StaticMethods.isBase64(base64)) {
                    setBottomMenuItemBase64(base64, bottomNavigationView.getMenu().size() - 1);
                } else if (URLUtil.isValidUrl(iconUrl)) {
                    setBottomMenuItemUrl(iconUrl, bottomNavigationView.getMenu().size() - 1);
                } else {
                    item.setIcon(bicon);
                    resetBottomMenuItemIcon(bottomNavigationView.getMenu().size() - 1);
                }

                item.setTitle(clickedTapp.getText());

                // As with appended tabs, the stored id prefers the sub-tapp's id, so later lookups
                // match the sub-tapp.
                if (clickedTapp.getSubTapp() != null) {
                    item.setTitleCondensed(String.valueOf(clickedTapp.getSubTapp().getTappID()));
                } else {
                    item.setTitleCondensed(String.valueOf(clickedTapp.getTappID()));
                }

                bottomNavigationView.getMenu().setGroupCheckable(0, true, true);
                item.setChecked(true);
                bottomNavigationView.invalidate();
                adjustBottomTabsPadding();
            }
        });
    }

    public void setSelectedTabPosition(final int pos) {
        // The chayns app delegates selection by index to the custom bar; otherwise only an upper
        // bound is checked before getItem.
        if (SlitteApp.isChaynsApp()) {
            if (customBottomNavigationView != null) {
                customBottomNavigationView.setSelectionIndex(pos);
            }
        } else {
            if (pos >= bottomNavigationView.getMenu().size()) {
                return;
            }

            currentItem = bottomNavigationView.getMenu().getItem(pos);

            if (currentItem != null) {
                runOnUiThread(() -> {
                    bottomNavigationView.getMenu().setGroupCheckable(0, true, true);
                    currentItem.setChecked(true);
                });
            } else {
                // A null item makes group 0 uncheckable, so no bottom item shows as selected.
                runOnUiThread(() -> bottomNavigationView.getMenu().setGroupCheckable(0, false, true));
            }
        }
    }

    public void setSelectedTabItem(final int tappId) {
        // Recorded in TabManager before any early return, so the current tapp id updates even when
        // no menu item matches.
        TabManager.getINSTANCE().setCurrentTappId(tappId);

        Menu menu = bottomNavigationView.getMenu();

        if (SlitteApp.isChaynsApp() && m_navigationManager.isChaynsLocationFragmentCreated()) {
            // For the first tapp with the location fragment created, the bottom bar is not
            // searched. The create-site site selects tab -602 unless the more-tabs list already
            // holds it; other sites clear the selection. The no-sites view follows checkTutorial.
            if (tappId == firstTappId) {
                final String createSiteSiteId = getResources().getString(R.string.create_site_siteid);

                if (siteId != null && siteId.equalsIgnoreCase(createSiteSiteId) && moreBottomTabs.findTab(-602) == null) {
                    customBottomNavigationView.selectTapp(-602);
                } else {
                    customBottomNavigationView.clearSelection();
                }

                mShowNoSitesView = checkTutorial;

                if (mShowNoSitesView) {
                    setShowNoSitesView(true, true);
                }

                return;
            }
        }

        int position = -1;

        // Reset first, so no match leaves currentItem null while the bar's checked item stays
        // unchanged.
        currentItem = null;

        for (int i = 0, size = menu.size(); i < size; i++) {
            MenuItem item = menu.getItem(i);
            if (item == null || item.getTitleCondensed() == null) {
                continue;
            }

            try {
                final String tappIdValue = item.getTitleCondensed().toString();

                if (!TextUtils.isDigitsOnly(tappIdValue)) {
                    continue;
                }

                // Takes the first numeric item whose id matches; for defaultGroupId it takes the
                // first numeric item whatever its id. With items "12" and "7", tappId 7 selects
                // position 1.
                if (Integer.parseInt(tappIdValue) == tappId || tappId == defaultGroupId) {
                    position = i;
                    currentItem = item;
                    break;
                }
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }

        // Only a found position is passed on; -1 leaves the bar as it is.
        if (position > -1) {
            setSelectedTabPosition(position);
        }
    }

}

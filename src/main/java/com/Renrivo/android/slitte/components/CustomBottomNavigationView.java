/*
 * Builds a bottom navigation bar from a list of tabs, placing one menu item per tab into a grid
 * inflated from a layout. When there are more tabs than the app's maximum item count, the last
 * slot becomes a "more" item instead of a tab. The selected item is tracked as an index into the
 * menu item list, kept in `currentTabIndex`. Clicks, `selectTapp` and `TabManager`'s current tapp
 * all resolve a tapp ID to that index and pass it through `setSelectionIndex`, which redraws
 * selection state. Badges and icons are later updated per direct tab through the same index, which
 * the tab list and the menu item list share.
 */
package com.Renrivo.android.slitte.components;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridLayout;
import android.widget.LinearLayout;

import com.Renrivo.android.chayns.calls.data.Callback;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteActivity;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.manager.TabManager;
import com.renrivo.utilities.logger.Log;
import com.renrivo.utilities.logger.LogData;

import java.util.ArrayList;

public class CustomBottomNavigationView extends LinearLayout {
    /**
     * Log tag; it is the fully qualified class name.
     */
    private final String TAG = CustomBottomNavigationView.class.getName();
    private Context context;
    /**
     * Tabs as passed to the constructor; for direct items, position i here matches position i in
     * `menuItems`.
     */
    private ArrayList<Tab> bottomTabs;
    /**
     * Items in grid order; when present, the "more" item is the last entry.
     */
    private ArrayList<CustomBottomNavigationMenuItem> menuItems;
    private Callback<Integer> clickCallback;
    /**
     * Rewritten by `setBottomTabs` to the index of the last direct tab.
     */
    private int moreItemPos = 4;
    /**
     * -1 means no index has been set yet; `refreshSelection` does nothing in that state.
     */
    private int currentTabIndex = -1;
    /**
     * Grid holding the menu items, found in the inflated layout.
     */
    private GridLayout glOtherTabs;

    /**
     * Only inflates the layout. `bottomTabs`, `menuItems` and `clickCallback` stay null, so no
     * items are built.
     */
    public CustomBottomNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The inflated root is added with explicit match-parent params, since it is inflated
        // without a parent.
        View view = inflater.inflate(R.layout.layout_bnv, null);
        addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        glOtherTabs = view.findViewById(R.id.otherTabs);
    }

    public CustomBottomNavigationView(Context context, ArrayList<Tab> bottomTabs) {
        super(context);
        this.context = context;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.layout_bnv, null);
        addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        this.bottomTabs = bottomTabs;
        glOtherTabs = view.findViewById(R.id.otherTabs);

        // Example: with a maximum of 5 and 7 tabs, there are 5 columns; with 3 tabs, there are 3.
        glOtherTabs.setColumnCount(Math.min(SlitteApp.getMaxNumberOfItems(), bottomTabs.size()));
        // Must exist before `setBottomTabs` and the click callback, both of which read it.
        menuItems = new ArrayList<>();

        // The "more" item only closes the more view; any other item maps the item's tapp back to
        // its bottom tab index.
        clickCallback = index -> {
            SlitteActivity.getInstance().hideMoreTabsView();
            if (!menuItems.get(index).isMoreItem() && menuItems.get(index).getTab() != null)
                setSelectionIndex(findTabIndex(menuItems.get(index).getTab().getTappID()));
        };

        // Runs last, after `clickCallback` is assigned, because each item is created with it.
        setBottomTabs();
    }


    //----------------------------------------------------------------------------------------------
    //                                          GETTER
    //----------------------------------------------------------------------------------------------
    public int getCurrentTabIndex() {
        return currentTabIndex;
    }


    //----------------------------------------------------------------------------------------------
    //                                      BUILD DESIGN
    //----------------------------------------------------------------------------------------------
    private void setBottomTabs() {
        // Example with a maximum of 5 and 7 tabs: `lastIndex` becomes 4 and a "more" item is
        // needed. The loop adds tabs 0 to 3, and the "more" item is created with index 4. With 3
        // tabs, `lastIndex` stays 5, the loop stops at 3, and no "more" item is added.
        if (bottomTabs != null && bottomTabs.size() > 0) {
            int i, lastIndex = SlitteApp.getMaxNumberOfItems(), moreItem = 0;
            if (bottomTabs.size() > SlitteApp.getMaxNumberOfItems()) {
                lastIndex = SlitteApp.getMaxNumberOfItems() - 1;
                moreItem = 1;
            }
            for (i = 0; i < Math.min(lastIndex, bottomTabs.size()); i++) {
                Tab curTab = bottomTabs.get(i);

                // Item 0 starts selected; the selection step at the end may change this.
                boolean isSelected = (i == 0);

                CustomBottomNavigationMenuItem menuItem = new CustomBottomNavigationMenuItem(context, curTab, isSelected, clickCallback, i, false);
                GridLayout.LayoutParams params = new GridLayout.LayoutParams(GridLayout.spec(GridLayout.UNDEFINED, GridLayout.FILL, 0.1f), GridLayout.spec(GridLayout.UNDEFINED, GridLayout.FILL, 1f));
                // A size of 0 combined with FILL and the spec weights lets the grid share space
                // among items by weight.
                params.height = 0;
                params.width = 0;
                glOtherTabs.addView(menuItem, params);
                menuItems.add(menuItem);

                // Ends as the index of the last direct tab; the "more" item is created with the
                // next index, which is its position in menuItems.
                moreItemPos = i;
            }
            if (moreItem != 0) {
                // `i` equals the loop's end value here, so this item's index is its position in
                // `menuItems`.
                CustomBottomNavigationMenuItem menuItem = new CustomBottomNavigationMenuItem(context, null, false, clickCallback, i, true);
                menuItem.setText(getResources().getString(R.string.STR_BOTTOM_NAV_MORE));
                menuItem.setIcon(getResources().getDrawable(R.drawable.ic_more_horiz_white_48dp));
                GridLayout.LayoutParams params = new GridLayout.LayoutParams(GridLayout.spec(GridLayout.UNDEFINED, GridLayout.FILL, 1f / bottomTabs.size()), GridLayout.spec(GridLayout.UNDEFINED, GridLayout.FILL, 1f));
                params.height = 0;
                params.width = 0;
                glOtherTabs.addView(menuItem, params);
                menuItems.add(menuItem);
            }

            // A current tapp ID of 0 selects the first item. If the site view is showing, nothing
            // is selected. Otherwise the current tapp is looked up among the items.
            if (TabManager.getINSTANCE().getCurrentTappId() == 0) {
                setSelectionIndex(0);
            } else if (SlitteActivity.getInstance() != null && SlitteActivity.getInstance().isChaynsSiteViewVisible()) {
                clearSelection();
            } else {
                selectTapp(TabManager.getINSTANCE().getCurrentTappId());
            }
        }
    }


    //----------------------------------------------------------------------------------------------
    //                                      SELECT TAB
    //----------------------------------------------------------------------------------------------
    public ArrayList<Tab> getBottomTabs() {
        return bottomTabs;
    }

    /**
     * Matches `tappID` against each item's tab. The "more" item has a null tab, so it never
     * matches directly.
     */
    public void selectTapp(int tappID) {
        if (menuItems != null && menuItems.size() > 0) {
            for (int i = 0; i < menuItems.size(); i++) {
                CustomBottomNavigationMenuItem item = menuItems.get(i);
                if (item != null) {
                    Tab tab = item.getTab();
                    if (tab != null && tab.getTappID() == tappID) {
                        setSelectionIndex(i);
                        return;
                    }
                }

            }
            // Reached only when no direct tab matches. The "more" item is then selected if the
            // more view lists any tapps, and the selection is cleared otherwise.
            SlitteActivity.getInstance().checkChaynsSiteView(tappID, tappID);
            if (SlitteApp.getMyChaynsMoreViewTapps().size() > 0) {
                // The "more" item's stored index is the position it has in menuItems.
                int index = getMoreItem().getIndex();
                if (menuItems != null && menuItems.get(index) != null)
                    setSelectionIndex(index);
            } else {
                clearSelection();
            }
        }
    }


    //----------------------------------------------------------------------------------------------
    //                                   UPDATE TABS
    //----------------------------------------------------------------------------------------------
    public void updateTabs() {
        // Refreshes badges from `TabManager`'s current data for each tapp ID in the bar.
        TabManager TM = TabManager.getINSTANCE();

        // Stops before the "more" item when present, so every direct tab is updated;
        // bottomTabs and menuItems share indexes for direct tabs.
        int i = 0, lastIndex = getMoreItem() != null ? menuItems.size() - 1 : menuItems.size();
        while (i < lastIndex) {
            // The `TabManager` lookup goes by tapp ID; items whose tapp it does not return keep
            // their old badge.
            if (bottomTabs.get(i) != null) {
                Tab currentTab = TM.getTapp(bottomTabs.get(i).getTappID());
                if (currentTab != null)
                    menuItems.get(i).setBadge(currentTab);
            }
            i++;
        }
    }


    //----------------------------------------------------------------------------------------------
    //                                      SELECTION
    //----------------------------------------------------------------------------------------------
    /**
     * Use this index instead of tapp index.
     *
     * @param index new selected index
     */
    public void setSelectionIndex(int index) {
        // An index equal to `menuItems.size()` passes this check; `refreshSelection` then only
        // clears every item.
        if (index >= 0 && index <= menuItems.size()) {
            currentTabIndex = index;
            refreshSelection();
        } else {
            Log.e(TAG, "Failed to set selection index (OutOfRange)", new LogData().add("index",index).add("menuItemSize",menuItems.size()));
        }
    }

    /**
     * Clears all items, then selects the one at `currentTabIndex`. The index is stored, so the
     * current selection can be re-applied at any time.
     */
    public void refreshSelection() {
        if (currentTabIndex == -1)
            return;
        // The upper bound is inclusive to match `setSelectionIndex`; the inner check prevents
        // reading past the list end.
        if (currentTabIndex >= 0 && currentTabIndex <= menuItems.size()) {
            clearSelection();
            if (currentTabIndex < menuItems.size()) {
                menuItems.get(currentTabIndex).setSelected(true);
            }
        } else {
            Log.e(TAG, "Failed to refresh selection (OutOfRange)", new LogData().add("currentTabIndex",currentTabIndex).add("menuItemsSize",menuItems.size()));
        }
    }

    /**
     * Changes item state only; `currentTabIndex` keeps its value, so a later `refreshSelection`
     * brings the selection back.
     */
    public void clearSelection() {
        if (menuItems != null && menuItems.size() > 0) {
            for (CustomBottomNavigationMenuItem item : menuItems) {
                item.setSelected(false);
            }
        }
    }

    /**
     * Applies to every item, including the "more" item.
     */
    public void enableDisableTabs(boolean isEnabled) {
        for (int i = 0; i < menuItems.size(); i++) {
            menuItems.get(i).setEnabled(isEnabled);
        }
    }

    /**
     * The first tapp always maps to index 0; other tapps are searched among the direct bottom
     * tabs, and -1 means not found.
     */
    private int findTabIndex(int tappID) {
        // The loop stops at the first "more" item, so tapps reachable only through the more view
        // give -1.
        if (tappID == SlitteActivity.firstTappId) {
            return 0;
        } else {
            for (int i = 0; i < menuItems.size() && !menuItems.get(i).isMoreItem(); i++) {
                if (bottomTabs != null && i < bottomTabs.size() && bottomTabs.get(i) != null) {
                    if (tappID == bottomTabs.get(i).getTappID()) {
                        return i;
                    }
                }
            }
        }
        return -1;
    }


    //----------------------------------------------------------------------------------------------
    //                                  VIEW BACKGROUND
    //----------------------------------------------------------------------------------------------
    public void setViewBackgroundColor(int secondColor, int firstColor) {
        //Animate the background color from firstColor to secondColor
        ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), firstColor, secondColor);

        colorAnimation.setDuration(getResources().getInteger(R.integer.navigation_animation_duration));
        // Runs on every animation frame, so the selection is re-applied each time the background
        // color steps.
        colorAnimation.addUpdateListener(animator -> {
            setBackgroundColor((Integer) animator.getAnimatedValue());
            refreshSelection();
        });
        colorAnimation.start();
    }


    //----------------------------------------------------------------------------------------------
    //                                  ICONS
    //----------------------------------------------------------------------------------------------
    public void setTabIcon(int tappId, String chaynsIcon) {
        // Only tabs found by findTabIndex get the icon; a tapp outside the direct bottom tabs is
        // ignored.
        int index = findTabIndex(tappId);
        if (index > -1) {
            menuItems.get(index).setIconText(chaynsIcon);
        }
    }


    //----------------------------------------------------------------------------------------------
    //                                          GETTER
    //----------------------------------------------------------------------------------------------
    public CustomBottomNavigationMenuItem getMenuItemAt(int index) {
        // Only the upper bound is checked; a negative index is passed straight to the list.
        if (index < menuItems.size()) {
            return menuItems.get(index);
        } else {
            return null;
        }
    }

    /**
     * Linear search for the item flagged as "more"; returns null when all tabs fit in the bar.
     */
    public CustomBottomNavigationMenuItem getMoreItem() {
        for (CustomBottomNavigationMenuItem item : menuItems) {
            if (item.isMoreItem()) {
                return item;
            }
        }
        return null;
    }

}

package com.Renrivo.android.slitte.manager;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.data.model.TabGroup;
import com.Renrivo.android.slitte.fragments.NewURLFragment;
import com.Renrivo.android.slitte.nlevellist.NLevelAdapter;
import com.Renrivo.android.slitte.nlevellist.NLevelItem;

import java.util.ArrayList;

/**
 * Holds the site's tab groups and their tapps as the data service delivers them, the id of the
 * tapp shown now, and answers the lookups by id, name, shown name and position.
 */
public class TabManager {

    private static TabManager INSTANCE;

    /** Height in px of the drawer's tab list, as measured by the last {@link #tabsToListView}. */
    public float totalListHeight;

    private ArrayList<TabGroup> m_tabGroups = new ArrayList<>();
    private int m_timestamp;
    private int m_currentTappId;
    private long m_currentTappSelected;
    private boolean m_menuOpened;

    private TabManager() {
    }

    public static synchronized TabManager getINSTANCE() {
        if (INSTANCE == null) {
            INSTANCE = new TabManager();
        }
        return INSTANCE;
    }

    // ---------------------------------------------------------------------------------------------
    //  data from the data service
    // ---------------------------------------------------------------------------------------------

    /**
     * Replaces the tab groups with the ones the data service loaded, stamped with the server's
     * timestamp of that list.
     */
    public synchronized void setTabGroups(ArrayList<TabGroup> tabGroups, int timestamp) {
        // A null list becomes an empty one, so the lookups can iterate without null checks.
        m_tabGroups = tabGroups != null ? tabGroups : new ArrayList<>();
        m_timestamp = timestamp;
    }

    public synchronized ArrayList<TabGroup> getTabGroups() {
        // This returns the held list itself. setTabGroups replaces the reference rather than
        // altering that list.
        return m_tabGroups;
    }

    /** Timestamp of the held tab list; 0 makes the data service load the whole list again. */
    public synchronized int getTimestamp() {
        return m_timestamp;
    }

    public synchronized void setTimestamp(int timestamp) {
        m_timestamp = timestamp;
    }

    // ---------------------------------------------------------------------------------------------
    //  lookups
    // ---------------------------------------------------------------------------------------------

    /** The tapp with this id in any group, or null. */
    public synchronized Tab getTapp(int tappId) {
        // The first match in group order wins when an id occurs in more than one group.
        for (Tab tab : allTapps()) {
            if (tab.getTappID() == tappId) {
                return tab;
            }
        }
        return null;
    }

    /** The tapp whose internal name is this one (case ignored), or null. */
    public synchronized Tab getTappByName(String internalName) {
        if (internalName == null) {
            return null;
        }
        for (Tab tab : allTapps()) {
            if (internalName.equalsIgnoreCase(tab.getInternalName())) {
                return tab;
            }
        }
        return null;
    }

    /** The tapp whose shown name is this one (case ignored), or null. */
    public synchronized Tab getTappByShowName(String showName) {
        if (showName == null) {
            return null;
        }
        for (Tab tab : allTapps()) {
            // Tapps without shown text never match. The text is compared through toString().
            if (tab.getText() != null && showName.equalsIgnoreCase(tab.getText().toString())) {
                return tab;
            }
        }
        return null;
    }

    /**
     * The tapp at this position of the list, counted from 0 over all groups in their order, or
     * null when the position is outside the list.
     */
    public synchronized Tab getTappByPosition(int position) {
        ArrayList<Tab> tapps = allTapps();
        // Positions count only non-null tapps, not group rows. With groups of 2 and 3 tapps,
        // position 2 is the first tapp of the second group and 5 gives null.
        return position >= 0 && position < tapps.size() ? tapps.get(position) : null;
    }

    /** The first tapp of the group with this id, or null when the group is missing or empty. */
    public synchronized Tab findFirstTappInGroup(int groupId) {
        for (TabGroup group : m_tabGroups) {
            // Null tapps are skipped, so a group holding only nulls counts as empty. A later group
            // with the same id is then tried.
            if (group != null && group.getGroupID() == groupId && group.getChildren() != null) {
                for (Tab tab : group.getChildren()) {
                    if (tab != null) {
                        return tab;
                    }
                }
            }
        }
        return null;
    }

    /** A tapp is accessible while the current list holds it (after a logout it may be gone). */
    public boolean isTabAccessable(int tappId) {
        // This method is not synchronized itself; getTapp takes the lock.
        return getTapp(tappId) != null;
    }

    // ---------------------------------------------------------------------------------------------
    //  current tapp
    // ---------------------------------------------------------------------------------------------

    public synchronized int getCurrentTappId() {
        return m_currentTappId;
    }

    public synchronized void setCurrentTappId(int tappId) {
        m_currentTappId = tappId;
    }

    /** Time (ms) at which the current tapp was last selected or brought back to the foreground. */
    public synchronized long getCurrentTappSelected() {
        return m_currentTappSelected;
    }

    public synchronized void setCurrentTappSelected(long timeMillis) {
        m_currentTappSelected = timeMillis;
    }

    /** The current tapp shows a title image when the site's layout mode is 0 and the tapp doesn't hide it. */
    public boolean isWithTitleImage() {
        // Any layout mode other than 0 hides the title image, whatever the tapp says.
        if (SettingsManager.getINSTANCE().getLayoutMode() != 0) {
            return false;
        }
        Tab current = getTapp(getCurrentTappId());
        // When the current id matches no tapp, the image is shown.
        return current == null || !current.isHideTitleImage();
    }

    public boolean getMenuOpened() {
        return m_menuOpened;
    }

    // ---------------------------------------------------------------------------------------------
    //  views
    // ---------------------------------------------------------------------------------------------

    /** A web fragment for the tapp, which it finds under the argument "TAB_ARGS_PARCEL". */
    public static Fragment createViewFragment(Tab tab) {
        Bundle bundle = new Bundle();
        // The fragment reads the tapp back under this exact key, so both sides must use the same
        // string.
        bundle.putParcelable("TAB_ARGS_PARCEL", tab);
        return Fragment.instantiate(SlitteApp.getAppContext(), NewURLFragment.class.getName(), bundle);
    }

    /**
     * Fills {@code items} with one item per group and, below it, one per tapp of the group, puts an
     * adapter over them on the list view and records the height of its shown rows in
     * {@link #totalListHeight}.
     * Without {@code reload}, an adapter the list already has is kept and told about the new items.
     */
    public NLevelAdapter tabsToListView(Activity activity, ArrayList<TabGroup> tabGroups, ListView listView, ArrayList<NLevelItem> items, LayoutInflater inflater, boolean reload) {
        // The caller's list is cleared and refilled in place. It is then handed to whichever
        // adapter is used.
        items.clear();
        if (tabGroups != null) {
            for (TabGroup group : tabGroups) {
                if (group == null) {
                    continue;
                }
                // Each group row comes first and is followed by its tapps, and every tapp item
                // gets that group item as its parent.
                NLevelItem groupItem = new NLevelItem(group, null);
                items.add(groupItem);
                if (group.getChildren() != null) {
                    for (Tab tab : group.getChildren()) {
                        if (tab != null) {
                            items.add(new NLevelItem(tab, groupItem));
                        }
                    }
                }
            }
        }

        // listView may be null. In that case a new adapter is built but attached to nothing.
        ListAdapter current = listView != null ? listView.getAdapter() : null;
        // The adapter must be unwrapped here. Otherwise the instanceof check below never sees the
        // NLevelAdapter, and a new adapter is set on every call.
        if (current instanceof HeaderViewListAdapter) {
            // a list with a footer (the drawer's) wraps its adapter
            current = ((HeaderViewListAdapter) current).getWrappedAdapter();
        }
        NLevelAdapter adapter;
        // reload forces a new adapter even when the list already has one.
        if (!reload && current instanceof NLevelAdapter) {
            adapter = (NLevelAdapter) current;
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
        } else {
            adapter = new NLevelAdapter(activity, items, inflater);
            if (listView != null) {
                listView.setAdapter(adapter);
            }
        }

        // Only visible rows count, each at menu_child_height. For example, 5 visible rows at 48 px
        // give 240 px, and the tapps of folded groups add nothing. activity must not be null here.
        totalListHeight = adapter.getCount() * activity.getResources().getDimension(R.dimen.menu_child_height);
        return adapter;
    }

    /**
     * This flattens the groups in their order, skipping null groups, null child lists and null
     * tapps. It is only called from synchronized methods.
     */
    private ArrayList<Tab> allTapps() {
        ArrayList<Tab> tapps = new ArrayList<>();
        for (TabGroup group : m_tabGroups) {
            if (group != null && group.getChildren() != null) {
                for (Tab tab : group.getChildren()) {
                    if (tab != null) {
                        tapps.add(tab);
                    }
                }
            }
        }
        return tapps;
    }
}

package com.Renrivo.android.slitte.nlevellist;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.Renrivo.android.slitte.Globals;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.data.model.TabGroup;
import com.Renrivo.android.slitte.events.OnSelectTapEvent;
import com.Renrivo.android.slitte.manager.TabManager;
import com.Renrivo.android.slitte.utils.events.EventBus;

import java.util.ArrayList;

/**
 * The left menu: tapp groups and their tapps as a tree of {@link NLevelItem}s. A tap on a group
 * folds it in or out; a tap on a tapp selects it (the menu closes). The current tapp is marked.
 */
public class NLevelAdapter extends BaseAdapter {

    /** The user mode (user or admin) of the screen that holds the menu. */
    public interface IActivityInfo {
        Globals.eUserModes getUserMode();

        boolean isAdmin();

        void toggleMode(Globals.eUserModes mode);
    }

    /** A tapp found in the menu. */
    public static class TappChooseResult {
        private final Tab m_tapp;

        TappChooseResult(Tab tapp) {
            m_tapp = tapp;
        }

        public Tab getTapp() {
            return m_tapp;
        }
    }

    private final Activity m_activity;
    private final LayoutInflater m_inflater;
    private ArrayList<NLevelItem> m_items;
    /**
     * These are the rows the list shows: the items whose isVisible() holds, in m_items order.
     * Positions in getItem, getView and toggle index this list, not m_items.
     */
    private final ArrayList<NLevelItem> m_visibleItems = new ArrayList<>();

    public NLevelAdapter(Activity activity, ArrayList<NLevelItem> items, LayoutInflater inflater) {
        m_activity = activity;
        m_inflater = inflater;
        setItems(items);
    }

    public void setItems(ArrayList<NLevelItem> items) {
        m_items = items != null ? items : new ArrayList<>();
        filter();
    }

    private void filter() {
        m_visibleItems.clear();
        for (NLevelItem item : m_items) {
            if (item.isVisible()) {
                m_visibleItems.add(item);
            }
        }
    }

    /**
     * Every refresh re-filters first, whether it comes from toggle or from outside. Without that,
     * folded groups would keep showing stale rows.
     */
    @Override
    public void notifyDataSetChanged() {
        filter();
        super.notifyDataSetChanged();
    }

    /** Folds the group row at this (visible) position in or out. */
    public void toggle(int position) {
        // position must lie within the visible rows, otherwise get throws.
        m_visibleItems.get(position).toggle();
        notifyDataSetChanged();
    }

    /** The menu's tapp with this id, or null when the menu has none. */
    public TappChooseResult getTappByTappId(int tappId) {
        // This searches all items, including tapps hidden inside folded groups.
        for (NLevelItem item : m_items) {
            Object wrapped = item.getWrappedObject();
            if (wrapped instanceof Tab && ((Tab) wrapped).getTappID() == tappId) {
                return new TappChooseResult((Tab) wrapped);
            }
        }
        return null;
    }

    @Override
    public int getCount() {
        return m_visibleItems.size();
    }

    @Override
    public NLevelItem getItem(int position) {
        return m_visibleItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        Object wrapped = getItem(position).getWrappedObject();
        // Group rows get negative ids (position 0 gives -1, position 3 gives -4), so they stay
        // apart from non-negative tapp ids. These ids shift when groups fold.
        return wrapped instanceof Tab ? ((Tab) wrapped).getTappID() : -position - 1;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled row is reused only when it is a TextView, as newRow makes them. The code
        // below resets text, typeface, selection and click handling, so nothing carries over from
        // the row's previous item.
        TextView row = convertView instanceof TextView ? (TextView) convertView : newRow(parent);
        final NLevelItem item = getItem(position);
        Object wrapped = item.getWrappedObject();
        // The indent is a third of the row height per level, plus one. For example, 48 px rows
        // give 16 px, so a level-1 item starts 32 px in.
        int padding = (int) m_activity.getResources().getDimension(R.dimen.menu_child_height) / 3;
        row.setPadding(padding * (item.getLevel() + 1), 0, padding, 0);

        if (wrapped instanceof Tab) {
            final Tab tab = (Tab) wrapped;
            row.setText(tab.getText());
            row.setTypeface(Typeface.DEFAULT);
            row.setSelected(TabManager.getINSTANCE().getCurrentTappId() == tab.getTappID());
            // The click captures the tapp id rather than the position, so it selects this tapp
            // even if the list has changed since binding.
            row.setOnClickListener(v -> EventBus.getInstance().post(
                    new OnSelectTapEvent(tab.getTappID(), null, OnSelectTapEvent.TapEventType.TAPPID, false, true)));
        } else {
            row.setText(wrapped instanceof TabGroup ? ((TabGroup) wrapped).getName() : String.valueOf(wrapped));
            row.setTypeface(Typeface.DEFAULT_BOLD);
            row.setSelected(false);
            // position is captured at bind time. Rows are rebound after every
            // notifyDataSetChanged, so it follows the current visible list.
            row.setOnClickListener(v -> toggle(position));
        }
        return row;
    }

    private TextView newRow(ViewGroup parent) {
        // Without a parent, the inflater's context is used for the new row.
        TextView row = new TextView(parent != null ? parent.getContext() : m_inflater.getContext());
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setSingleLine(true);
        row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) m_activity.getResources().getDimension(R.dimen.menu_child_height)));
        return row;
    }
}

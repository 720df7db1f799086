package com.Renrivo.android.slitte.manager;

import com.Renrivo.android.slitte.data.model.SubTapp;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.data.model.TabGroup;
import com.Renrivo.android.slitte.events.OnSubTappChanged;
import com.Renrivo.android.slitte.utils.events.EventBus;

import java.util.HashMap;
import java.util.Map;

/**
 * The sub-tapps of the current tab list by their id: tapps that are not in the list themselves but
 * hang below a tapp of it (a tapp's {@code getSubTapp()}, or a {@link SubTapp} child of a group).
 */
public class SubTappManager {

    private static SubTappManager INSTANCE;

    private Map<Integer, Tab> m_subTapps = new HashMap<>();

    private SubTappManager() {
    }

    public static synchronized SubTappManager getINSTANCE() {
        if (INSTANCE == null) {
            INSTANCE = new SubTappManager();
        }
        return INSTANCE;
    }

    /** Rebuilds the map from the tab list; when it changed, {@link OnSubTappChanged} is posted. */
    public void checkSubTapps() {
        checkSubTapps(false);
    }

    /** The same; with {@code notify} the event is posted even when nothing changed. */
    public void checkSubTapps(boolean notify) {
        // The new map is built outside the lock and then swapped in whole. Readers of getSubTapp
        // see either the old map or the new one, never a half-filled one.
        Map<Integer, Tab> subTapps = new HashMap<>();
        for (TabGroup group : TabManager.getINSTANCE().getTabGroups()) {
            if (group == null || group.getChildren() == null) {
                continue;
            }
            for (Tab tab : group.getChildren()) {
                // A SubTapp child is stored under its own id. Any other tapp adds only its
                // attached sub-tapp, not itself. On a repeated id the later entry wins.
                if (tab instanceof SubTapp) {
                    subTapps.put(tab.getTappID(), tab);
                } else if (tab != null && tab.getSubTapp() != null) {
                    subTapps.put(tab.getSubTapp().getTappID(), tab.getSubTapp());
                }
            }
        }

        boolean changed;
        synchronized (this) {
            // Only the ids are compared. A sub-tapp whose content changed under the same id posts
            // no event unless notify is set.
            changed = !subTapps.keySet().equals(m_subTapps.keySet());
            m_subTapps = subTapps;
        }
        if (changed || notify) {
            EventBus.getInstance().post(new OnSubTappChanged());
        }
    }

    /** The sub-tapp with this id, or null. */
    public synchronized Tab getSubTapp(int tappId) {
        return m_subTapps.get(tappId);
    }
}

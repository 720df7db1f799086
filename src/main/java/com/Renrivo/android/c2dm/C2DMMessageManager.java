package com.Renrivo.android.c2dm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds push notifications grouped by the tapp they belong to, until that tapp's page takes
 * them.
 */
public class C2DMMessageManager {

    private static C2DMMessageManager INSTANCE;

    private final Map<String, ArrayList<Object>> m_groupedNotifications = new HashMap<>();

    private C2DMMessageManager() {
    }

    /**
     * Synchronized so concurrent first calls still create only one instance.
     */
    public static synchronized C2DMMessageManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new C2DMMessageManager();
        }
        return INSTANCE;
    }

    /** Queues a notification under its group (the tapp id). */
    public synchronized void addGroupedNotification(String groupId, Object notification) {
        // A group's list is created with its first notification. A null group id is a valid key.
        ArrayList<Object> list = m_groupedNotifications.get(groupId);
        if (list == null) {
            list = new ArrayList<>();
            m_groupedNotifications.put(groupId, list);
        }
        list.add(notification);
    }

    /**
     * @return the notifications queued under the group, in arrival order, now removed from the
     * queue; {@code null} when there are none
     */
    @SuppressWarnings("unchecked")
    public synchronized <T> ArrayList<T> getAndRemoveGroupedNotifications(String groupId) {
        // Hands over the stored list itself and forgets it, so a second call returns null. The
        // cast is unchecked: reading items as the wrong T throws ClassCastException.
        return (ArrayList<T>) m_groupedNotifications.remove(groupId);
    }
}

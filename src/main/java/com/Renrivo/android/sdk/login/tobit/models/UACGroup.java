package com.Renrivo.android.sdk.login.tobit.models;

/**
 * A user access group (UAC group) the user belongs to; an inactive group is kept but doesn't
 * grant its rights (e.g. admin mode switched off).
 */
public class UACGroup {

    private final int m_groupID;
    private final String m_groupName;
    /**
     * The only mutable field: switching a group off keeps it in the list but stops it granting its
     * rights.
     */
    private boolean m_active;

    public UACGroup(int groupID, String groupName, boolean active) {
        m_groupID = groupID;
        m_groupName = groupName;
        m_active = active;
    }

    public int getGroupID() {
        return m_groupID;
    }

    public String getGroupName() {
        return m_groupName;
    }

    public boolean isActive() {
        return m_active;
    }

    public void setActive(boolean active) {
        m_active = active;
    }
}

package com.Renrivo.android.slitte.network.events;

/**
 * Posted when the list of tapps changed and the menus are to be rebuilt. When only the left
 * menu changed, the tapp shown before is selected again; a tapp name (set when a notification
 * named one) is selected once the new list is in place.
 */
public class OnTabsChangedEvent {
    private final boolean m_onlyLeftMenuChange;
    private final boolean m_forceCloseDrawer;
    private final String m_tappName;

    /**
     * Defaults: the drawer is not forced closed and no tapp is named.
     */
    public OnTabsChangedEvent(boolean onlyLeftMenuChange) {
        this(onlyLeftMenuChange, false, null);
    }

    public OnTabsChangedEvent(boolean onlyLeftMenuChange, boolean forceCloseDrawer) {
        this(onlyLeftMenuChange, forceCloseDrawer, null);
    }

    public OnTabsChangedEvent(boolean onlyLeftMenuChange, boolean forceCloseDrawer, String tappName) {
        m_onlyLeftMenuChange = onlyLeftMenuChange;
        m_forceCloseDrawer = forceCloseDrawer;
        m_tappName = tappName;
    }

    public boolean isOnlyLeftMenuChange() {
        return m_onlyLeftMenuChange;
    }

    public boolean forceCloseDrawer() {
        return m_forceCloseDrawer;
    }

    public String getTappName() {
        return m_tappName;
    }
}

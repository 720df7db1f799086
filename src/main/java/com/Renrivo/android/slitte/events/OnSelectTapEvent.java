package com.Renrivo.android.slitte.events;

import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.manager.TabManager;

/**
 * Asks the main screen to show a tapp. The tapp is named by its id, its internal name, its shown
 * name or its position in the menu (see {@link TapEventType}); {@link #getTappID()} finds the id in
 * the current tapp list at the time it is asked, so an event that waits (paused screen, list still
 * loading) finds the tapp of the list that is current then.
 * <p>
 * The parameters are handed to the tapp's page (e.g. {@code "?accordion=accessEMail"}).
 */
public class OnSelectTapEvent {

    /** What the value of the event names. */
    public enum TapEventType {
        /** a tapp id */
        TAPPID,
        /** the id of the site's first tapp */
        FIRSTTAPP,
        /** the tapp's internal name */
        NAME,
        /** the name shown in the menu */
        TEXT,
        /** the position in the menu, counted from 0 */
        POSITION,
        /** an id, else an internal name, else a shown name */
        UNKNOWN
    }

    /** The id given when the tapp named by the event is not in the list (no tapp has it). */
    private static final int NO_TAPP = 0;

    private final int m_tappId;
    private final String m_value;
    private final String m_params;
    private final TapEventType m_type;
    private final boolean m_forceRefresh;
    private final boolean m_closeDrawer;
    private final boolean m_selectFromHistory;

    public OnSelectTapEvent(String value, String params) {
        // Value-based forms set no id; the tapp is looked up in getTappID() when the event is
        // handled.
        this(value, params, TapEventType.UNKNOWN);
    }

    public OnSelectTapEvent(String value, String params, boolean closeDrawer) {
        // The id is NO_TAPP here, but getTappID() never returns it directly, because the value is
        // not null.
        this(NO_TAPP, value, params, TapEventType.UNKNOWN, false, closeDrawer, false);
    }

    public OnSelectTapEvent(String value, String params, TapEventType type) {
        this(NO_TAPP, value, params, type, false, false, false);
    }

    public OnSelectTapEvent(int tappId, String params, TapEventType type, boolean forceRefresh) {
        // Id-based forms leave the value null, so getTappID() returns the id as given, without
        // asking the tapp list, whatever the type.
        this(tappId, params, type, forceRefresh, false, false);
    }

    public OnSelectTapEvent(int tappId, String params, TapEventType type, boolean forceRefresh, boolean closeDrawer) {
        this(tappId, params, type, forceRefresh, closeDrawer, false);
    }

    /**
     * Same as the five-argument form above; only the position of closeDrawer differs.
     */
    public OnSelectTapEvent(boolean closeDrawer, int tappId, String params, TapEventType type, boolean forceRefresh) {
        this(tappId, params, type, forceRefresh, closeDrawer, false);
    }

    /**
     * @param forceRefresh      the tapp's page is loaded anew even when it is loaded already
     * @param closeDrawer       the menu is closed
     * @param selectFromHistory the selection comes from going back, and is not recorded in the history again
     */
    public OnSelectTapEvent(int tappId, String params, TapEventType type, boolean forceRefresh, boolean closeDrawer, boolean selectFromHistory) {
        this(tappId, null, params, type, forceRefresh, closeDrawer, selectFromHistory);
    }

    private OnSelectTapEvent(int tappId, String value, String params, TapEventType type, boolean forceRefresh, boolean closeDrawer, boolean selectFromHistory) {
        m_tappId = tappId;
        m_value = value;
        m_params = params;
        // A null type becomes UNKNOWN, so the switch in getTappID() never switches on null, which
        // would throw.
        m_type = type != null ? type : TapEventType.UNKNOWN;
        m_forceRefresh = forceRefresh;
        m_closeDrawer = closeDrawer;
        m_selectFromHistory = selectFromHistory;
    }

    /** The id of the tapp the event names, or 0 when the list has no such tapp. */
    public int getTappID() {
        // Id-based event: the stored id is returned as is, even when it is 0 or not in the list.
        if (m_value == null) {
            return m_tappId;
        }

        TabManager tabManager = TabManager.getINSTANCE();
        Tab tab = null;
        switch (m_type) {
            case NAME:
                tab = tabManager.getTappByName(m_value);
                break;
            case TEXT:
                tab = tabManager.getTappByShowName(m_value);
                break;
            case POSITION:
                // A value that is not a number, e.g. "x", gives 0 instead of throwing.
                Integer position = parseInt(m_value);
                tab = position != null ? tabManager.getTappByPosition(position) : null;
                break;
            case TAPPID:
            // FIRSTTAPP reads the value as an id, just like TAPPID. The list is not asked, so an
            // id it lacks is still returned.
            case FIRSTTAPP:
                Integer id = parseInt(m_value);
                return id != null ? id : NO_TAPP;
            default:
                // For UNKNOWN, "12" is taken as id 12 without checking the list. "Home" is tried
                // as internal name, then as shown name. A shown name made only of digits is never
                // looked up by text.
                Integer tappId = parseInt(m_value);
                if (tappId != null) {
                    return tappId;
                }
                tab = tabManager.getTappByName(m_value);
                if (tab == null) {
                    tab = tabManager.getTappByShowName(m_value);
                }
                break;
        }
        return tab != null ? tab.getTappID() : NO_TAPP;
    }

    private static Integer parseInt(String value) {
        try {
            // trim() lets " 5 " count as 5. Values out of int range, e.g. "99999999999", throw
            // NumberFormatException and give null. value is never null here, because getTappID()
            // returns early for a null value.
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public String getParams() {
        return m_params;
    }

    public boolean isForceRefresh() {
        return m_forceRefresh;
    }

    public boolean isCloseDrawer() {
        return m_closeDrawer;
    }

    public boolean isSelectFromHistory() {
        return m_selectFromHistory;
    }
}

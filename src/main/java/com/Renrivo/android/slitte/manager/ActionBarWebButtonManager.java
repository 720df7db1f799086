package com.Renrivo.android.slitte.manager;

import android.util.SparseArray;

/** The action-bar button a tapp's web page has set, per tapp id. */
public class ActionBarWebButtonManager {

    /** A web page's action-bar button: its icon and the page's function to call on a tap. */
    public static class WebButtonDataHolder {
        private final String m_icon;
        private final String m_callback;

        public WebButtonDataHolder(String icon, String callback) {
            m_icon = icon;
            m_callback = callback;
        }

        public String getIcon() {
            return m_icon;
        }

        public String getCallback() {
            return m_callback;
        }
    }

    private static ActionBarWebButtonManager INSTANCE;

    private final SparseArray<WebButtonDataHolder> m_items = new SparseArray<>();

    private ActionBarWebButtonManager() {
    }

    public static synchronized ActionBarWebButtonManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new ActionBarWebButtonManager();
        }
        return INSTANCE;
    }

    public synchronized void putItem(int tappId, WebButtonDataHolder item) {
        m_items.put(tappId, item);
    }

    public synchronized void removeItem(int tappId) {
        m_items.remove(tappId);
    }

    /** The button of this tapp, or null. */
    public synchronized WebButtonDataHolder getItem(int tappId) {
        return m_items.get(tappId);
    }
}

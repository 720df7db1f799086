package com.Renrivo.android.slitte.manager;

import android.util.SparseArray;

/** The action-bar button a tapp's web page has set, per tapp id. */
public class ActionBarWebButtonManager {

    /** A web page's action-bar button (only the type is used so far). */
    public static class WebButtonDataHolder {
    }

    /**
     * Created lazily in getInstance, which is synchronized so two threads cannot create two
     * instances.
     */
    private static ActionBarWebButtonManager INSTANCE;

    /**
     * SparseArray is not thread-safe; every access goes through the synchronized methods.
     */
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
}

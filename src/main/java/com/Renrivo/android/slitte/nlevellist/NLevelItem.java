package com.Renrivo.android.slitte.nlevellist;

/**
 * One row of the left menu's tree: a wrapped object (a tapp group or a tapp) and the row it
 * hangs below. Rows without a parent are level 0; a row is shown while all rows above it are
 * expanded (they start expanded).
 */
public class NLevelItem {

    private final Object m_wrappedObject;
    private final NLevelItem m_parent;
    private final int m_level;
    private boolean m_expanded = true;

    public NLevelItem(Object wrappedObject, NLevelItem parent) {
        m_wrappedObject = wrappedObject;
        m_parent = parent;
        // The level is fixed when the row is made: one more than the parent's, 0 for a row without
        // parent.
        m_level = parent == null ? 0 : parent.getLevel() + 1;
    }

    public Object getWrappedObject() {
        return m_wrappedObject;
    }

    public NLevelItem getParent() {
        return m_parent;
    }

    public int getLevel() {
        return m_level;
    }

    public boolean isExpanded() {
        return m_expanded;
    }

    public void toggle() {
        m_expanded = !m_expanded;
    }

    /** Whether every row above this one is expanded. */
    public boolean isVisible() {
        // Walks up to the root, so a collapsed row at any depth above hides this one. The row's
        // own expanded flag plays no part.
        for (NLevelItem p = m_parent; p != null; p = p.getParent()) {
            if (!p.isExpanded()) {
                return false;
            }
        }
        return true;
    }
}

package com.Renrivo.android.slitte.fragments.base;

import androidx.fragment.app.Fragment;

import com.Renrivo.android.slitte.data.model.Tab;

/** The base of the fragments that show one tapp: the tapp, and whether the menu is open above it. */
public abstract class BaseFragment extends Fragment {

    /** The tapp this fragment shows (from the arguments' {@code TAB_ARGS_PARCEL}). */
    protected Tab mTab;

    /** Whether the left menu is open over this fragment. */
    protected boolean menuOpend;

    /**
     * Only records the state; nothing is redrawn here, so a subclass must read menuOpend itself
     * when it needs it.
     */
    public void setMenuOpened(boolean menuOpend) {
        this.menuOpend = menuOpend;
    }
}

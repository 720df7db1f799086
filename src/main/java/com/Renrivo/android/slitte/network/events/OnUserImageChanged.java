package com.Renrivo.android.slitte.network.events;

/** Posted when the user's profile picture was downloaded anew. */
public class OnUserImageChanged {
    /**
     * The flag is set once when the event is created and never changes.
     */
    private final boolean m_userImageChange;

    public OnUserImageChanged(boolean userImageChange) {
        m_userImageChange = userImageChange;
    }

    public boolean isUserImageChange() {
        return m_userImageChange;
    }
}

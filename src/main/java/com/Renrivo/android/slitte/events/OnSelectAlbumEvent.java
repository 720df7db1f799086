package com.Renrivo.android.slitte.events;

/** Asks the main screen to open a photo album, by its id (all digits) or its name. */
public class OnSelectAlbumEvent {
    private final String m_selectedAlbum;

    public OnSelectAlbumEvent(String selectedAlbum) {
        m_selectedAlbum = selectedAlbum;
    }

    public String getSelectedAlbum() {
        return m_selectedAlbum;
    }
}

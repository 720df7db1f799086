package com.Renrivo.android.slitte.events;

/** Posted when a picture was taken or chosen and uploaded: its URL, or null when none. */
public class OnChoosePictureEvent {
    private final String m_url;

    public OnChoosePictureEvent(String url) {
        m_url = url;
    }

    public String getURL() {
        return m_url;
    }
}

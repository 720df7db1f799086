package com.Renrivo.android.slitte.events;

/** Posted when a file upload ended: the upload server's answer, or null when it failed. */
public class OnFileUploadResultEvent {
    private final String m_response;

    /**
     * The no-argument form stands for a failed upload; getResponse() is then null.
     */
    public OnFileUploadResultEvent() {
        this(null);
    }

    public OnFileUploadResultEvent(String response) {
        m_response = response;
    }

    public String getResponse() {
        return m_response;
    }
}

package com.Renrivo.android.slitte.events;

/**
 * Posted by the radio stream service when the stream's state changed. A null error type means
 * a plain status change; otherwise the error type and its description tell what went wrong.
 */
public class OnAudioStreamStatusChangedEvent {
    private final String m_streamUrl;
    private final int m_status;
    private final boolean m_isPlaying;
    private final Integer m_errorType;
    private final String m_description;

    /**
     * The parameter order differs from the getters' order. errorType is an Integer so that null
     * can mean "no error".
     */
    public OnAudioStreamStatusChangedEvent(int status, boolean isPlaying, Integer errorType, String streamUrl, String description) {
        m_streamUrl = streamUrl;
        m_status = status;
        m_isPlaying = isPlaying;
        m_errorType = errorType;
        m_description = description;
    }

    public String getStreamUrl() {
        return m_streamUrl;
    }

    public int getStatus() {
        return m_status;
    }

    public boolean isIsPlaying() {
        return m_isPlaying;
    }

    public Integer getErrorType() {
        return m_errorType;
    }

    public String getDescription() {
        return m_description;
    }
}

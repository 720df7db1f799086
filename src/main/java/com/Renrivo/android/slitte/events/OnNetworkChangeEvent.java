package com.Renrivo.android.slitte.events;

/** Posted when the device's network connection changed. */
public class OnNetworkChangeEvent {

    /** The device's connection after the change. */
    public static class Response {
        private final boolean m_connected;

        public Response(boolean connected) {
            m_connected = connected;
        }

        public boolean isConnected() {
            return m_connected;
        }
    }

    private final Response m_response;

    public OnNetworkChangeEvent(Response response) {
        m_response = response;
    }

    public Response getResponse() {
        return m_response;
    }
}

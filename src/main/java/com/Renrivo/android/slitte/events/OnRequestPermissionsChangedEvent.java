package com.Renrivo.android.slitte.events;

/** Posted when a request for further (Facebook) permissions ended: granted or not. */
public class OnRequestPermissionsChangedEvent {
    public OnRequestPermissionsChangedEvent(boolean success) {
    }
}

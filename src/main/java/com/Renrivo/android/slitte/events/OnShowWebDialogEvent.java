package com.Renrivo.android.slitte.events;

/** Posted when the web dialog was shown or dismissed. */
public class OnShowWebDialogEvent {
    public OnShowWebDialogEvent(boolean shown) {
    }
}

package com.Renrivo.android.slitte.events;

/** Posted after a login when the main screen is to be started. */
public class OnStartSlitteActivityEvent {
}

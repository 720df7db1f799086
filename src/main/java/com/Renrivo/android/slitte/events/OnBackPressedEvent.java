package com.Renrivo.android.slitte.events;

/** Posted when the user pressed back on a screen whose web view may handle it. */
public class OnBackPressedEvent {
}

package com.Renrivo.android.slitte.events;

/** Posted when the user was logged out. */
public class OnLoggedOutEvent {
}

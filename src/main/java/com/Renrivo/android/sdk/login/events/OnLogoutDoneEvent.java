package com.Renrivo.android.sdk.login.events;

/**
 * Posted on the app's event bus when a logout has finished (the provider sessions are closed).
 */
public class OnLogoutDoneEvent {
}

package com.Renrivo.android.slitte.network.events;

/** Posted when the user's own area (login, profile, account) is to be refreshed. */
public class OnChaynsIDAreaUpdateEvent {
}

package com.Renrivo.android.slitte.events;

/** Posted when the Facebook check-in at the site is done. */
public class OnCheckedInEvent {
}

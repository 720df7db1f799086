package com.Renrivo.android.slitte.events;

/** Posted when the sub-tapps changed; the menu is rebuilt. */
public class OnSubTappChanged {
}

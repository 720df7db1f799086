package com.Renrivo.android.slitte.events;

/** Posted when the account data of the signed-in user was loaded or cleared. */
public class OnAccountDataLoaded {
}

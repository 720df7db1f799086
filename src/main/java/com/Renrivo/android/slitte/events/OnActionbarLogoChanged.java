package com.Renrivo.android.slitte.events;

/** Posted when the site's action bar logo changed. */
public class OnActionbarLogoChanged {
}

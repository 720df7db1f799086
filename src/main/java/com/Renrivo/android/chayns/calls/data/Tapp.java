package com.Renrivo.android.chayns.calls.data;

/**
 * The one tapp type ({@link com.Renrivo.android.chayns.api.models.Tapp}) under this name.
 */
public class Tapp extends com.Renrivo.android.chayns.api.models.Tapp {
}

package com.Renrivo.android.chayns.calls.factories;

import com.Renrivo.android.chayns.calls.data.Callback;

/**
 * Transfers to servers.
 */
public interface NetworkFactory {
    /**
     * Lets the user choose a file (with image, a picture of the gallery) and uploads it to
     * uploadServerUrl (the app's file server if null); the callback gets the server's answer, or
     * null when nothing was uploaded.
     */
    void chooseAndUploadFile(String uploadServerUrl, boolean image, Callback<String> callback);
}

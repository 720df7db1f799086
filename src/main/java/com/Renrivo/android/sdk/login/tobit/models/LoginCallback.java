package com.Renrivo.android.sdk.login.tobit.models;

/**
 * Result of a login step.
 */
public interface LoginCallback<T> {
    /**
     * SessionV2 posts it to the main thread; NewFacebookManager calls it at once on the caller's
     * thread.
     */
    void onResult(T result);
}

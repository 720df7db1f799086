package com.Renrivo.android.slitte.utils.callbacks;

/** Hands one value (a result, a choice, a state) back to the caller that asked for it. */
public interface IValueCallback<T> {
    /**
     * Runs on the sender's thread. RemoveCookiesThread calls it off the UI thread.
     */
    void callback(T value);
}

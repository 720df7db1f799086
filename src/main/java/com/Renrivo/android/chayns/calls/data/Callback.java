package com.Renrivo.android.chayns.calls.data;

/**
 * Answer of a factory to a call: the call turns the value into JavaScript for the page
 * (see {@link com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall}).
 *
 * @param <T> type of the answer
 */
public interface Callback<T> {
    /**
     * Has a single method, so the calls pass lambdas for it.
     */
    void callback(T value);
}

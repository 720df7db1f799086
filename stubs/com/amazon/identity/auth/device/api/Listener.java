/*
 * Stand-in for the Login with Amazon SDK, which is not served here (a vendor download without a
 * Maven coordinate): the listener of an asynchronous SDK call.
 */
package com.amazon.identity.auth.device.api;

/** Told the result or the error of a call. */
public interface Listener<T, U extends Throwable> {

    void onSuccess(T result);

    void onError(U error);
}

/*
 * Stand-in for the Login with Amazon SDK, which is not served here (a vendor download without a
 * Maven coordinate): the listener of a sign-in (authorize) request.
 */
package com.amazon.identity.auth.device.api.authorization;

import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.api.Listener;

/** Told whether a sign-in succeeded, failed or was cancelled. */
public abstract class AuthorizeListener implements Listener<AuthorizeResult, AuthError> {

    @Override
    public abstract void onSuccess(AuthorizeResult result);

    @Override
    public abstract void onError(AuthError error);

    public abstract void onCancel(AuthCancellation cancellation);
}

/*
 * Stand-in for the Login with Amazon SDK, which is not served here (a vendor download without a
 * Maven coordinate): sign-in, token and sign-out. Nobody is ever signed in here: getToken()
 * answers with no token, authorize() answers the request context's listener with an AuthError
 * (Login with Amazon is not available), signOut() succeeds.
 */
package com.amazon.identity.auth.device.api.authorization;

import android.content.Context;

import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.api.Listener;

/** Signs users in and out (here: nobody is signed in, sign-in is refused). */
public final class AuthorizationManager {

    private AuthorizationManager() {
    }

    /** Answers with the stored token: none, as nobody is signed in. */
    public static void getToken(Context context, Scope[] scopes, Listener<AuthorizeResult, AuthError> listener) {
        listener.onSuccess(new AuthorizeResult(null, null, null));
    }

    /** Refuses: the listeners of the request's context get an AuthError. */
    public static void authorize(AuthorizeRequest request) {
        request.getRequestContext().onError(new AuthError("Login with Amazon is not available."));
    }

    public static void signOut(Context context, Listener<Void, AuthError> listener) {
        listener.onSuccess(null);
    }
}

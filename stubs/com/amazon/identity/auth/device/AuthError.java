/*
 * Stand-in for the Login with Amazon SDK, which is not served here (a vendor download without a
 * Maven coordinate): the error of a sign-in request.
 */
package com.amazon.identity.auth.device;

/** A failed sign-in request. */
public class AuthError extends Exception {

    public AuthError(String message) {
        super(message);
    }
}

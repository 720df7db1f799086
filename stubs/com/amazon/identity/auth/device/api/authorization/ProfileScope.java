/*
 * Stand-in for the Login with Amazon SDK, which is not served here (a vendor download without a
 * Maven coordinate): the profile scopes.
 */
package com.amazon.identity.auth.device.api.authorization;

/** The scopes of the user's profile. */
public final class ProfileScope {

    private ProfileScope() {
    }

    public static Scope profile() {
        // Nameless here, unlike the library's "profile" scope.
        return new Scope() {
        };
    }

    public static Scope postalCode() {
        return new Scope() {
        };
    }
}

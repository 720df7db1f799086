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
        return named("profile");
    }

    public static Scope postalCode() {
        return named("postal_code");
    }

    private static Scope named(String name) {
        return () -> name;
    }
}

/*
 * Stand-in for the Login with Amazon SDK, which is not served here (a vendor download without a
 * Maven coordinate): a permission asked for at sign-in.
 */
package com.amazon.identity.auth.device.api.authorization;

/** A permission asked for at sign-in, by name. */
public interface Scope {
}

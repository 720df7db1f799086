/*
 * Stand-in for the Login with Amazon SDK, which is not served here (a vendor download without a
 * Maven coordinate): a sign-in that the user cancelled (never happens here: no sign-in).
 */
package com.amazon.identity.auth.device.api.authorization;

/** A cancelled sign-in. */
public class AuthCancellation {
}

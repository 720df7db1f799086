/*
 * Stand-in for the Twitter Kit SDK (com.twitter.sdk.android:twitter-core), which is not served
 * here: a signed-in user. None is ever made here (no sign-in).
 */
package com.twitter.sdk.android.core;

/** A signed-in user with its token. */
public class TwitterSession {

    private TwitterAuthToken mAuthToken;

    public TwitterAuthToken getAuthToken() {
        return mAuthToken;
    }
}

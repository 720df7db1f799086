/*
 * Stand-in for the Twitter Kit SDK (com.twitter.sdk.android:twitter-core), which is not served
 * here: the OAuth token and secret of a signed-in user.
 */
package com.twitter.sdk.android.core;

/** A user's OAuth token and secret. */
public class TwitterAuthToken {

    public String token;
    public String secret;

}

/*
 * Stand-in for the Twitter Kit SDK (com.twitter.sdk.android:twitter-core), which is not served
 * here: the callback of a Twitter request. No sign-in happens here: TwitterAuthClient answers
 * every authorize with failure().
 */
package com.twitter.sdk.android.core;

/** Told the result of a Twitter request. */
public abstract class Callback<T> {

    public abstract void success(Result<T> result);

    public abstract void failure(TwitterException exception);
}

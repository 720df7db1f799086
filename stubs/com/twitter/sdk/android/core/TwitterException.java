/*
 * Stand-in for the Twitter Kit SDK (com.twitter.sdk.android:twitter-core), which is not served
 * here: the error of a Twitter request.
 */
package com.twitter.sdk.android.core;

/** A failed Twitter request or sign-in. */
public class TwitterException extends RuntimeException {

    public TwitterException(String detailMessage) {
        super(detailMessage);
    }
}

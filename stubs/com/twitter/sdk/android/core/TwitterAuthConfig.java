/*
 * Stand-in for the Twitter Kit SDK (com.twitter.sdk.android:twitter-core), which is not served
 * here: the consumer key and secret of the app.
 */
package com.twitter.sdk.android.core;

/** The app's consumer key and secret. */
public class TwitterAuthConfig {

    private final String mConsumerKey;
    private final String mConsumerSecret;

    public TwitterAuthConfig(String consumerKey, String consumerSecret) {
        if (consumerKey == null || consumerSecret == null) {
            throw new IllegalArgumentException("consumer key and secret must not be null");
        }
        mConsumerKey = consumerKey;
        mConsumerSecret = consumerSecret;
    }
}

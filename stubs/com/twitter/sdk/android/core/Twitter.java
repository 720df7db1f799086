/*
 * Stand-in for the Twitter Kit SDK (com.twitter.sdk.android:twitter-core), which is not served
 * here: the SDK entry point; keeps the configuration.
 */
package com.twitter.sdk.android.core;

/** Initialises the SDK. */
public final class Twitter {

    private static volatile TwitterConfig sConfig;

    private Twitter() {
    }

    public static void initialize(TwitterConfig config) {
        sConfig = config;
    }
}

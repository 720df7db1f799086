/*
 * Stand-in for the Twitter Kit SDK (com.twitter.sdk.android:twitter-core), which is not served
 * here: the SDK logger at a log level (nothing logs through it here).
 */
package com.twitter.sdk.android.core;

/** The SDK's logger at a level (android.util.Log levels). */
public class DefaultLogger {

    private final int mLogLevel;

    public DefaultLogger(int logLevel) {
        mLogLevel = logLevel;
    }
}

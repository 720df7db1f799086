/*
 * Stand-in for the Twitter Kit SDK (com.twitter.sdk.android:twitter-core), which is not served
 * here: the result of a successful Twitter request.
 */
package com.twitter.sdk.android.core;

/** The data a request gave. */
public class Result<T> {

    public T data;

}

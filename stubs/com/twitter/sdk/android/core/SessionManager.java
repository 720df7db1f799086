/*
 * Stand-in for the Twitter Kit SDK (com.twitter.sdk.android:twitter-core), which is not served
 * here: the store of the active session.
 */
package com.twitter.sdk.android.core;

/** Holds the active session, if any. */
public class SessionManager<T> {

    private T mActiveSession;

    /** The signed-in session, null when nobody is signed in. */
    public synchronized T getActiveSession() {
        // Never set in this stub, so always null.
        return mActiveSession;
    }

    public synchronized void clearActiveSession() {
        mActiveSession = null;
    }
}

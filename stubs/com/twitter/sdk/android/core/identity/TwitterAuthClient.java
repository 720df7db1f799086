/*
 * Stand-in for the Twitter Kit SDK (com.twitter.sdk.android:twitter-core), which is not served
 * here: the sign-in client. Twitter sign-in is not available in this build: authorize() answers at
 * once with failure(), so the caller reports a failed login.
 */
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

/** Signs a user in with Twitter (here: refuses, no Twitter SDK). */
public class TwitterAuthClient {

    /** The request code of the sign-in activity, as the SDK uses it. */
    private static final int REQUEST_CODE = 140;

    public TwitterAuthClient() {
    }

    public int getRequestCode() {
        return REQUEST_CODE;
    }

    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        if (activity == null) {
            throw new IllegalArgumentException("Activity must not be null.");
        }
        if (callback == null) {
            throw new IllegalArgumentException("Callback must not be null.");
        }
        // Called before authorize returns, unlike the library's sign-in, which answers later.
        callback.failure(new TwitterException("Authorize failed: Twitter sign-in is not available."));
    }

    /** Nothing to hand on: no sign-in activity is ever started. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}

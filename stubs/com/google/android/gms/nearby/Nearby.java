/*
 * Stand-in for Google's Nearby Messages library (play-services-nearby), which is not served here:
 * the entry point that hands out the messages client.
 */
package com.google.android.gms.nearby;

import android.app.Activity;

import com.google.android.gms.nearby.messages.MessagesClient;
import com.google.android.gms.nearby.messages.MessagesOptions;

/** Hands out the Nearby clients. */
public final class Nearby {

    private Nearby() {
    }

    public static MessagesClient getMessagesClient(Activity activity, MessagesOptions options) {
        return new MessagesClient(activity, options);
    }
}

/*
 * Stand-in for Google's Nearby Messages library (play-services-nearby), which is not served here:
 * the messages client. No message is ever published or found here: subscribe and unsubscribe are
 * accepted at once (completed Tasks of the served play-services-tasks), and no listener is ever
 * told of a message.
 */
package com.google.android.gms.nearby.messages;

import android.app.Activity;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/** Subscribes listeners to nearby messages (here: none ever arrive). */
public class MessagesClient {

    /**
     * Both arguments are ignored in this stub.
     */
    public MessagesClient(Activity activity, MessagesOptions options) {
    }

    /** Accepted at once; {@code listener} is never called. */
    public Task<Void> subscribe(MessageListener listener, SubscribeOptions options) {
        return Tasks.forResult(null);
    }

    public Task<Void> unsubscribe(MessageListener listener) {
        return Tasks.forResult(null);
    }
}

/*
 * Stand-in for Google's Nearby Messages library (play-services-nearby), which is not served here:
 * the listener of nearby messages (abstract, as in the library). No message is ever found here, so
 * it is never called.
 */
package com.google.android.gms.nearby.messages;

/** Told of messages found nearby (here: never). */
public abstract class MessageListener {
}

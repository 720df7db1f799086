/*
 * Stand-in for Google's Nearby Messages library (play-services-nearby), which is not served here:
 * the options of a messages client (the permissions it asks for).
 */
package com.google.android.gms.nearby.messages;

/** Options of a messages client. */
public class MessagesOptions {

    private final int mPermissions;

    private MessagesOptions(int permissions) {
        mPermissions = permissions;
    }

    public static class Builder {
        private int mPermissions = NearbyPermissions.DEFAULT;

        /** {@link NearbyPermissions} or-ed together. */
        public Builder setPermissions(int permissions) {
            mPermissions = permissions;
            return this;
        }

        public MessagesOptions build() {
            return new MessagesOptions(mPermissions);
        }
    }
}

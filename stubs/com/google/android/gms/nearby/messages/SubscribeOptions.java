/*
 * Stand-in for Google's Nearby Messages library (play-services-nearby), which is not served here:
 * the options of a subscription (its strategy).
 */
package com.google.android.gms.nearby.messages;

/** Options of a subscription. */
public class SubscribeOptions {

    private final Strategy mStrategy;

    private SubscribeOptions(Strategy strategy) {
        mStrategy = strategy;
    }

    public static class Builder {
        private Strategy mStrategy = Strategy.DEFAULT;

        public Builder setStrategy(Strategy strategy) {
            mStrategy = strategy;
            return this;
        }

        public SubscribeOptions build() {
            return new SubscribeOptions(mStrategy);
        }
    }
}

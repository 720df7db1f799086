/*
 * Stand-in for Google Pay's wallet library (play-services-wallet), which is not served here: the
 * entry to the payments client. No payment is ever made here (see PaymentsClient).
 */
package com.google.android.gms.wallet;

import android.app.Activity;

/** Gives the payments client of an activity. */
public final class Wallet {

    private Wallet() {
    }

    public static PaymentsClient getPaymentsClient(Activity activity, WalletOptions options) {
        // Activity and options are ignored in this stub.
        return new PaymentsClient();
    }

    /** Options of the payments client (none are needed here). */
    public static final class WalletOptions {

        private WalletOptions() {
        }

        public static final class Builder {
            public WalletOptions build() {
                return new WalletOptions();
            }
        }
    }
}

/*
 * Stand-in for Google Pay's wallet library (play-services-wallet), which is not served here: a
 * payment request, as the page gives it (Google Pay's JSON).
 */
package com.google.android.gms.wallet;

/** What is to be paid, and how. */
public final class PaymentDataRequest {

    private PaymentDataRequest() {
    }

    /** The request of Google Pay's JSON (not read here: nothing is paid). */
    public static PaymentDataRequest fromJson(String json) {
        // The JSON is ignored here.
        return new PaymentDataRequest();
    }
}

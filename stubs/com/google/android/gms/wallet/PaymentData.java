/*
 * Stand-in for Google Pay's wallet library (play-services-wallet), which is not served here: the
 * data of a payment. Payment is not available here, so nothing is ever paid: getFromIntent()
 * answers null (unpaid), as for a cancelled payment.
 */
package com.google.android.gms.wallet;

import android.content.Intent;

/** The data of a made payment (here: never one). */
public final class PaymentData {

    private PaymentData() {
    }

    /** The payment in a payment activity's result: always null here (unpaid). */
    public static PaymentData getFromIntent(Intent data) {
        // Always null; the library reads the intent.
        return null;
    }
}

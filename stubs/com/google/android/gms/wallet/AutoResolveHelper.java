/*
 * Stand-in for Google Pay's wallet library (play-services-wallet), which is not served here: the
 * result code and status of a payment activity. No payment is ever made here (see PaymentData).
 */
package com.google.android.gms.wallet;

import android.content.Intent;

import com.google.android.gms.common.api.Status;

/** Result code and status of a payment activity. */
public final class AutoResolveHelper {

    /** The result code of a payment activity that failed. */
    public static final int RESULT_ERROR = 1;

    private static final String EXTRA_STATUS = "com.google.android.gms.common.api.AutoResolveHelper.status";

    private AutoResolveHelper() {
    }

    /** The status that a failed payment activity put in its result, null if none. */
    public static Status getStatusFromIntent(Intent data) {
        return data == null ? null : data.getParcelableExtra(EXTRA_STATUS);
    }
}

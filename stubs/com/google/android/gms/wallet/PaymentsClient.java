/*
 * Stand-in for Google Pay's wallet library (play-services-wallet), which is not served here: the
 * payments client. Google Pay is not available here, so no payment sheet is shown and nothing is
 * ever paid: loading the payment data fails at once with the status that the API is not there.
 */
package com.google.android.gms.wallet;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/** Loads the data of a payment that the user makes (here: never). */
public class PaymentsClient {

    PaymentsClient() {
    }

    /** A failed task (API_NOT_CONNECTED): the request can't be paid here. */
    public Task<PaymentData> loadPaymentData(PaymentDataRequest request) {
        // Request ignored; the library would show its payment sheet.
        return Tasks.forException(new ApiException(new Status(CommonStatusCodes.API_NOT_CONNECTED, "Google Pay is not available")));
    }
}

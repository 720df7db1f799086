package com.Renrivo.android.chayns.calls.factories;

import com.Renrivo.android.chayns.calls.data.Callback;

/**
 * Payments.
 */
public interface PaymentFactory {
    /**
     * Lets the user pay with Google Pay for the request (Google Pay's PaymentDataRequest JSON);
     * the callback gets whether it was paid.
     */
    void googlePay(String paymentDataRequest, Callback<Boolean> callback);
}

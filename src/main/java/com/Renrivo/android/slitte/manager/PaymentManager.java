package com.Renrivo.android.slitte.manager;

import android.app.Application;

/**
 * Stand-in for the payment service (card payments from web pages), which is not served here: it
 * is never available, so nothing is initialised and no payment is ever reported as paid.
 */
public class PaymentManager {

    private static PaymentManager INSTANCE;

    private PaymentManager() {
    }

    /**
     * Built on first use. It holds no state, so one instance serves everyone.
     */
    public static synchronized PaymentManager getINSTANCE() {
        if (INSTANCE == null) {
            INSTANCE = new PaymentManager();
        }
        return INSTANCE;
    }

    /** Always false: there is no payment service. */
    public boolean isAvailable() {
        // A constant, so callers that check it never start a payment.
        return false;
    }

    /** Nothing to set up without a payment service. */
    public void initialize(Application app) {
    }
}

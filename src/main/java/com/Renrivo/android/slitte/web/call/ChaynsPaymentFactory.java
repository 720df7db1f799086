package com.Renrivo.android.slitte.web.call;

import com.Renrivo.android.chayns.calls.data.Callback;
import com.Renrivo.android.slitte.manager.PaymentManager;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;
import com.Renrivo.android.slitte.web.ChaynsWebViewCallback;
import com.Renrivo.android.slitte.web.IChaynsWebView;

/**
 * Payments for the page: Google Pay, whose result the main screen hands back under
 * {@link ChaynsWebViewCallback#GOOGLEPAY_PAYMENT_REQUEST}, and card payments through the payment
 * service ({@link PaymentManager}), handed back under {@link ChaynsWebViewCallback#SUMUP_PAYMENT}.
 * Without a payment service the page is answered null: not paid.
 */
public class ChaynsPaymentFactory {
    private final IChaynsWebView webView;

    public ChaynsPaymentFactory(IChaynsWebView webView) {
        this.webView = webView;
    }

    /**
     * Asks for a Google Pay payment. This build has no Google Pay library, so the page is
     * answered null (not paid) at once.
     */
    public void googlePayPayment(String paymentDataRequest, Callback<Object> callback) {
        webView.removeCallback(ChaynsWebViewCallback.GOOGLEPAY_PAYMENT_REQUEST);
        callback.callback(null);
    }

    /**
     * Asks for a card payment of amount (in the currency's smallest unit) through the payment
     * service; the page gets the service's result, or null (not paid) when there is no service.
     */
    public void cardPayment(long amount, String currency, String title, Callback<Object> callback) {
        if (!PaymentManager.getINSTANCE().isAvailable()) {
            webView.removeCallback(ChaynsWebViewCallback.SUMUP_PAYMENT);
            callback.callback(null);
            return;
        }
        webView.setCallback(ChaynsWebViewCallback.SUMUP_PAYMENT, (IValueCallback<Object>) result -> {
            webView.removeCallback(ChaynsWebViewCallback.SUMUP_PAYMENT);
            callback.callback(result);
        });
    }
}

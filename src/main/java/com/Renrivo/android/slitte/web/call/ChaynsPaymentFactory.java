package com.Renrivo.android.slitte.web.call;

import android.app.Activity;

import com.Renrivo.android.chayns.calls.data.Callback;
import com.Renrivo.android.chayns.calls.factories.PaymentFactory;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;
import com.Renrivo.android.slitte.web.ChaynsWebViewCallback;
import com.Renrivo.android.slitte.web.IChaynsWebView;
import com.google.android.gms.wallet.AutoResolveHelper;
import com.google.android.gms.wallet.PaymentData;
import com.google.android.gms.wallet.PaymentDataRequest;
import com.google.android.gms.wallet.Wallet;

/**
 * Payments for the page: Google Pay's payment sheet, whose result the activity hands to the
 * page's GOOGLEPAY_PAYMENT_REQUEST callback (request code {@link #REQUEST_CODE_GOOGLE_PAY}).
 */
public class ChaynsPaymentFactory implements PaymentFactory {
    public static final int REQUEST_CODE_GOOGLE_PAY = 31245;

    private final IChaynsWebView webView;

    public ChaynsPaymentFactory(IChaynsWebView webView) {
        this.webView = webView;
    }

    @Override
    public void googlePay(String paymentDataRequest, Callback<Boolean> callback) {
        webView.setCallback(ChaynsWebViewCallback.GOOGLEPAY_PAYMENT_REQUEST, (IValueCallback<PaymentData>) paymentData -> callback.callback(paymentData != null));
        Activity activity = webView.getActivity();
        AutoResolveHelper.resolveTask(Wallet.getPaymentsClient(activity, new Wallet.WalletOptions.Builder().build())
                .loadPaymentData(PaymentDataRequest.fromJson(paymentDataRequest)), activity, REQUEST_CODE_GOOGLE_PAY);
    }
}

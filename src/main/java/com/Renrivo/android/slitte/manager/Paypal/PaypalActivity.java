package com.Renrivo.android.slitte.manager.Paypal;

import com.Renrivo.android.slitte.ProviderLoginActivity;
import com.Renrivo.android.slitte.events.OnPaypalLoggedInEvent;

/** PayPal's sign-in page (URL in PAYPAL_URL_EXTERN); reports an {@link OnPaypalLoggedInEvent}. */
public class PaypalActivity extends ProviderLoginActivity {

    @Override
    protected String getUrlExtra() {
        // Name of the intent extra that holds the URL of PayPal's sign-in page.
        return "PAYPAL_URL_EXTERN";
    }

    @Override
    protected Object createLoggedInEvent(String accessCode, boolean canceled) {
        // The event carries the access code and whether the sign-in was cancelled.
        return new OnPaypalLoggedInEvent(accessCode, canceled);
    }
}

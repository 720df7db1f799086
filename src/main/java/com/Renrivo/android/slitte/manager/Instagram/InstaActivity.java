package com.Renrivo.android.slitte.manager.Instagram;

import com.Renrivo.android.slitte.ProviderLoginActivity;
import com.Renrivo.android.slitte.events.OnInstaLoggedInEvent;

/** Instagram's sign-in page (URL in INSTA_URL_EXTERN); reports an {@link OnInstaLoggedInEvent}. */
public class InstaActivity extends ProviderLoginActivity {

    @Override
    protected String getUrlExtra() {
        // Name of the intent extra that holds the URL of Instagram's sign-in page.
        return "INSTA_URL_EXTERN";
    }

    @Override
    protected Object createLoggedInEvent(String accessCode, boolean canceled) {
        // The event carries the access code and whether the sign-in was cancelled.
        return new OnInstaLoggedInEvent(accessCode, canceled);
    }
}

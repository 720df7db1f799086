package com.Renrivo.android.slitte.manager.Apple;

import android.net.Uri;

import com.Renrivo.android.slitte.ProviderLoginActivity;
import com.Renrivo.android.slitte.events.OnAppleLoggedInEvent;

/**
 * Apple's sign-in page (URL in APPLE_URL_EXTERN). Apple posts the code to the auth server
 * (redirect_uri, form_post), which sends the browser on to the URL "r" in the request's state
 * <code>{r:"…"}</code>, so that is where the code arrives; reports an {@link OnAppleLoggedInEvent}.
 */
public class AppleActivity extends ProviderLoginActivity {

    @Override
    protected String getUrlExtra() {
        return "APPLE_URL_EXTERN";
    }

    @Override
    protected String getRedirectUrl(Uri authorizationUrl) {
        String state = authorizationUrl.getQueryParameter("state");
        // Takes the text between the first two double quotes of state, e.g. {r:"x"} gives x;
        // without such a pair the default redirect URL is used.
        int start = state != null ? state.indexOf('"') : -1;
        int end = start >= 0 ? state.indexOf('"', start + 1) : -1;
        return end > start ? state.substring(start + 1, end) : super.getRedirectUrl(authorizationUrl);
    }

    @Override
    protected Object createLoggedInEvent(String accessCode, boolean canceled) {
        return new OnAppleLoggedInEvent(accessCode, canceled);
    }
}

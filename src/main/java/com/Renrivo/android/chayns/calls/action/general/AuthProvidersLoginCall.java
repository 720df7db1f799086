package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;
import com.Renrivo.android.chayns.calls.data.AuthLoginResponse;

/**
 * Logs in with an external provider (by its value, see {@link AuthProvider}); the page gets the
 * provider's answer ({@code AuthLoginResponse}).
 */
public class AuthProvidersLoginCall extends BaseChaynsCall {
    @JSONRequired
    private String callback;
    @JSONRequired
    private Integer provider;
    /**
     * Optional, and passed on as null when absent.
     */
    private String[] newAddresses;

    @Override
    public void call(final BaseCallsInterface _requestHandler) {
        // provider is non-null after the required check, but a number outside 0 to 7 still gives
        // null here.
        AuthProvider authProvider = AuthProvider.fromValue(provider);
        if (authProvider == null) {
            // An unknown provider is answered like a failed login, so the callback always runs;
            // provider 9 gives loginState 2 and error "unknown provider 9".
            AuthLoginResponse error = new AuthLoginResponse(null, null);
            error.setLoginState(LoginStates.Error.getValue());
            error.setError("unknown provider " + provider);
            injectJavascript(_requestHandler, callback, error);
            return;
        }
        _requestHandler.getCallInterface().authProviderLogin(authProvider, response -> injectJavascript(_requestHandler, callback, response), newAddresses);
    }

    /**
     * These numbers are what the page sends, so changing them breaks existing pages.
     */
    public enum AuthProvider {
        Facebook(0),
        Google(1),
        Azure(2),
        Amazon(3),
        Twitter(4),
        Instagram(5),
        Paypal(6),
        Apple(7);

        private final int value;

        AuthProvider(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        static AuthProvider fromValue(Integer value) {
            for (AuthProvider provider : values()) {
                // The null test comes first because the comparison unboxes value.
                if (value != null && provider.value == value) {
                    return provider;
                }
            }
            return null;
        }
    }

    /**
     * The numbers go to the page as loginState.
     */
    public enum LoginStates {
        Successful(0),
        Canceled(1),
        Error(2);

        private final int value;

        LoginStates(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}

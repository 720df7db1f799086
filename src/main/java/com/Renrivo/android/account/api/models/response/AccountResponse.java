package com.Renrivo.android.account.api.models.response;

import com.Renrivo.android.account.api.models.Account;

/**
 * Result of one account request: whether the service answered with success, and the account it
 * sent.
 */
public class AccountResponse {

    private final boolean m_success;
    private final Account m_data;

    /**
     * The client passes success true only together with a non-null account.
     */
    public AccountResponse(boolean success, Account data) {
        m_success = success;
        m_data = data;
    }

    public boolean isSuccess() {
        return m_success;
    }

    public Account getData() {
        return m_data;
    }
}

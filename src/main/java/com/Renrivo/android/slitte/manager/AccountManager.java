/*
 * Loads and caches the signed-in user's accounts from the account service, keeping at most one
 * account per ACCOUNT_TYPE. A single lazily created instance holds the service client and the
 * cache. loadAccountData runs the blocking request on a background thread, stores the result and
 * posts OnAccountDataLoaded. The person-ID and RFID lookups instead return their result to the
 * caller without caching it.
 */
package com.Renrivo.android.slitte.manager;

import android.util.SparseArray;

import com.Renrivo.android.account.api.models.Account;
import com.Renrivo.android.account.api.models.response.AccountResponse;
import com.Renrivo.android.account.api.network.AccountAPIClient;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.events.OnAccountDataLoaded;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.utils.thread.TaskExecutor;
import com.Renrivo.android.slitte.utils.events.EventBus;

public class AccountManager {

    public enum ACCOUNT_TYPE {
        PRIVATE,
        LOCATION
    }

    /**
     * Built once with the web token current at construction, so each request below first refreshes
     * the token.
     */
    private AccountAPIClient             m_accountConnector;
    /**
     * Chooses both the person ID sent and the cache slot written by the background load.
     */
    private boolean                      m_locationAccount;
    /**
     * Keyed by ACCOUNT_TYPE ordinal, so PRIVATE uses key 0 and LOCATION uses key 1.
     */
    private SparseArray<Account>         m_accounts;

    private static AccountManager INSTANCE;

    private AccountManager() {
        m_accountConnector = new AccountAPIClient(SlitteApp.getAppContext(), (Preferences.getPreference(SlitteApp.getAppContext(), "PREF_DEBUG_TEST_SERVICE", false)), SlitteApp.isDebug(), LoginManager.getInstance().getWebToken(), SlitteApp.getAppContext().getString(R.string.STR_LANGUAGE_NAME));
        m_accounts = new SparseArray<>();
    }

    /**
     * The constructor reads the preference, debug flag, login token and language string at the
     * moment of this first call.
     */
    public static AccountManager getInstance() {
        if(INSTANCE == null) {
            INSTANCE = new AccountManager();
        }
        return INSTANCE;
    }

    public void clearAccounts() {
        m_accounts.clear();
        // Also drops the stored private person ID, so it does not outlive the cached account.
        Preferences.setPreference(SlitteApp.getAppContext(), "PREF_ACCOUNT_PRIVATE_PERSONID", null);
    }

    public void clearAccount(ACCOUNT_TYPE aType) {
        if (aType != null) {
            m_accounts.remove(aType.ordinal());
            // Only a PRIVATE load writes that preference, so only clearing PRIVATE resets it.
            if (aType == ACCOUNT_TYPE.PRIVATE) {
                Preferences.setPreference(SlitteApp.getAppContext(), "PREF_ACCOUNT_PRIVATE_PERSONID", null);
            }
        }
    }

    public Account getAccount(ACCOUNT_TYPE aType) {
        Account result = null;

        if(aType != null) {
            // Null when that type was never loaded or has been cleared.
            result = m_accounts.get(aType.ordinal());
        }
        return result;
    }

    /** The account service's client blocks, so the load runs in the background; OnAccountDataLoaded tells when it's there. */
    public void loadAccountData() {
        // Passes the current flag back into the overload, which assigns it to itself unchanged.
        TaskExecutor.executeAsynchronous(() -> loadAccountData(m_locationAccount));
    }

    private void loadAccountData(boolean locationAccount) {
        m_locationAccount = locationAccount;
        boolean isLoggedIn = LoginManager.getInstance().isLoggedIn();
        if (isLoggedIn) {
            String locationPersonId = null;
            if (m_locationAccount) {
                locationPersonId = SettingsManager.getINSTANCE().getLocationPersonID();
            }
            m_accountConnector.updateAccessToken(LoginManager.getInstance().getWebToken());
            // With the flag off, both the RFID and the person ID sent are null.
            AccountResponse accountResponse = m_accountConnector.get(null, locationPersonId);
            if ((accountResponse != null) && (accountResponse.isSuccess())) {
                Account account = accountResponse.getData();
                if (account != null) {
                    if (!m_locationAccount) {
                        Preferences.setPreference(SlitteApp.getAppContext(), "PREF_ACCOUNT_PRIVATE_PERSONID", account.getPersonId());
                    }
                    m_accounts.put(m_locationAccount ? ACCOUNT_TYPE.LOCATION.ordinal() : ACCOUNT_TYPE.PRIVATE.ordinal(), account);
                    // Posted only after a successful, non-null result; on failure nothing is
                    // posted or cached, and any old entry stays.
                    EventBus.getInstance().post(new OnAccountDataLoaded());
                }
            }
        }
    }

    /**
     * Returns null when not logged in, when the ID is null, or when the response is null or
     * unsuccessful.
     */
    public Account loadAccountForPersonId(String aPersonId) {
        Account result = null;
        boolean isLoggedIn = LoginManager.getInstance().isLoggedIn();
        if (isLoggedIn && aPersonId != null) {
            m_accountConnector.updateAccessToken(LoginManager.getInstance().getWebToken());
            AccountResponse accountResponse = m_accountConnector.get(null, aPersonId);
            if ((accountResponse != null) && (accountResponse.isSuccess())) {
                result = accountResponse.getData();
            }
        }
        return result;
    }

    public Account loadAccountForRFID(String aRFID) {
        Account result = null;
        boolean isLoggedIn = LoginManager.getInstance().isLoggedIn();
        if (isLoggedIn && aRFID != null) {
            m_accountConnector.updateAccessToken(LoginManager.getInstance().getWebToken());
            // The RFID goes in the first argument, with the person ID left null, which is the
            // reverse of loadAccountForPersonId.
            AccountResponse accountResponse = m_accountConnector.get(aRFID, null);
            if ((accountResponse != null) && (accountResponse.isSuccess())) {
                result = accountResponse.getData();
            }
        }
        return result;
    }
}

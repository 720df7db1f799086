package com.Renrivo.android.slitte.events;

import com.Renrivo.android.account.api.models.Account;

/** Posted when a card was read over NFC: its RFID, or the account it belongs to. */
public class OnProCardEvent {
    private final String m_rfid;
    private final Account m_account;

    public OnProCardEvent(String rfid) {
        m_rfid = rfid;
        // This constructor only knows the RFID; events built with it always return null from
        // getAccount().
        m_account = null;
    }

    public String getRFID() {
        return m_rfid;
    }

    public Account getAccount() {
        return m_account;
    }
}

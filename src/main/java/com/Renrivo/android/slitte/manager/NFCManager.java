package com.Renrivo.android.slitte.manager;

import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;

/** Reads the RFID (the chip's id) of an NFC card from the intent with which the system delivered it. */
public class NFCManager {

    private static NFCManager INSTANCE;

    private NFCManager() {
    }

    public static synchronized NFCManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new NFCManager();
        }
        return INSTANCE;
    }

    /**
     * The card's id as upper-case hex, or null when the intent carries none. With {@code reversed},
     * the bytes are read last to first (the order card readers print the id in).
     */
    public String getRFID(Intent intent, boolean reversed) {
        if (intent == null) {
            return null;
        }
        // EXTRA_ID is read first; the tag's id is only the fallback.
        byte[] id = intent.getByteArrayExtra(NfcAdapter.EXTRA_ID);
        if (id == null) {
            Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
            id = tag != null ? tag.getId() : null;
        }
        if (id == null || id.length == 0) {
            return null;
        }
        StringBuilder hex = new StringBuilder();
        for (int i = 0; i < id.length; i++) {
            // Masked to 0..255 so each byte gives two hex digits. Example: bytes 0x04, 0xA1 give
            // "04A1", or "A104" when reversed.
            hex.append(String.format("%02X", id[reversed ? id.length - 1 - i : i] & 0xFF));
        }
        return hex.toString();
    }
}

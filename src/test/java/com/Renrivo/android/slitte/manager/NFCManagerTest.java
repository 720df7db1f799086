package com.Renrivo.android.slitte.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.nfc.NfcAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NFCManagerTest {

    @Test
    public void readsTheCardIdAsHexInEitherByteOrder() {
        // The id bytes 04 A1 0F become two uppercase hex digits each, with the leading zero kept.
        Intent tag = new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_ID, new byte[]{0x04, (byte) 0xA1, 0x0F});

        assertEquals("04A10F", NFCManager.getInstance().getRFID(tag, false));
        // With reversal the byte order flips, giving 0FA104.
        assertEquals("0FA104", NFCManager.getInstance().getRFID(tag, true));
        // An intent without an id gives null.
        assertNull(NFCManager.getInstance().getRFID(new Intent(NfcAdapter.ACTION_TAG_DISCOVERED), true));
    }
}

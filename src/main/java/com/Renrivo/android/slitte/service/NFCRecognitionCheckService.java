package com.Renrivo.android.slitte.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.TagTechnology;
import android.nfc.tech.IsoDep;
import android.nfc.tech.MifareUltralight;
import android.nfc.tech.NfcA;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.VibrationEffect;
import android.os.Vibrator;

import com.Renrivo.android.slitte.events.OnNFCCardRecognitionEvent;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.renrivo.utilities.logger.Log;

/**
 * NFC card recognition for a page: reports a card laid on the device as connected, then checks
 * it every interval (INTENT_EXTRA_INTERVAL) and reports it as disconnected once it is taken away.
 * INTENT_EXTRA_NFC_DATA holds the system's NFC intent, INTENT_EXTRA_VIBRATE whether
 * the device vibrates on both changes. The page's bundles are read by value: the first number of
 * the interval bundle, the first flag of the vibrate bundle.
 */
public class NFCRecognitionCheckService extends Service {

    private static final String TAG = NFCRecognitionCheckService.class.getName();
    static final long DEFAULT_INTERVAL = 500;

    /**
     * Checks run on the main thread, as onStartCommand does, so the fields are shared without
     * locks.
     */
    private final Handler m_handler = new Handler(Looper.getMainLooper());
    private TagTechnology m_tech;
    private long m_interval = DEFAULT_INTERVAL;
    private boolean m_vibrate;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A start without the NFC intent or without a tag stops the service at once and reports
        // nothing.
        Intent data = intent != null ? intent.getParcelableExtra("INTENT_EXTRA_NFC_DATA") : null;
        Tag tag = data != null ? data.getParcelableExtra(NfcAdapter.EXTRA_TAG) : null;
        if (tag == null) {
            stopSelf();
            return START_NOT_STICKY;
        }
        // Read anew on every start, so a later card uses the latest page settings.
        m_interval = firstNumber(intent.getBundleExtra("INTENT_EXTRA_INTERVAL"), DEFAULT_INTERVAL);
        m_vibrate = firstFlag(intent.getBundleExtra("INTENT_EXTRA_VIBRATE"));

        // A new card replaces the one checked before.
        m_handler.removeCallbacksAndMessages(null);
        closeTech();
        m_tech = techOf(tag);
        // Reported as connected even when techOf found no supported technology. The first check
        // then reports it removed one interval later.
        report(true);
        m_handler.postDelayed(m_check, m_interval);
        return START_NOT_STICKY;
    }

    /**
     * Reposts itself while the card answers. On the first failed check it reports the removal once
     * and stops the service.
     */
    private final Runnable m_check = new Runnable() {
        @Override
        public void run() {
            if (isCardPresent()) {
                m_handler.postDelayed(this, m_interval);
            } else {
                report(false);
                stopSelf();
            }
        }
    };

    /**
     * Connects lazily on the first check. Any exception, such as a lost tag, counts as the card
     * being gone, as does a missing technology.
     */
    private boolean isCardPresent() {
        if (m_tech == null) {
            return false;
        }
        try {
            if (!m_tech.isConnected()) {
                m_tech.connect();
            }
            return m_tech.isConnected();
        } catch (Exception e) {
            return false;
        }
    }

    private void report(boolean connected) {
        Log.v(TAG, connected ? "card connected" : "card removed");
        if (m_vibrate) {
            Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null) {
                vibrator.vibrate(VibrationEffect.createOneShot(200, VibrationEffect.DEFAULT_AMPLITUDE));
            }
        }
        EventBus.getInstance().post(new OnNFCCardRecognitionEvent(connected));
    }

    /**
     * Picks the first of the tag's technologies, in the tag's list order, that is one of these
     * three. A tag listing NfcA before IsoDep is checked through NfcA. Returns null when none
     * match.
     */
    private static TagTechnology techOf(Tag tag) {
        for (String tech : tag.getTechList()) {
            if (MifareUltralight.class.getName().equals(tech)) {
                return MifareUltralight.get(tag);
            } else if (IsoDep.class.getName().equals(tech)) {
                return IsoDep.get(tag);
            } else if (NfcA.class.getName().equals(tech)) {
                return NfcA.get(tag);
            }
        }
        return null;
    }

    /**
     * Only a number above zero counts, compared by its long value. So 0, -1 and 0.5 are all
     * skipped, and 250.7 gives 250. A bundle with no such value gives the fallback.
     */
    static long firstNumber(Bundle bundle, long fallback) {
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                if (value instanceof Number && ((Number) value).longValue() > 0) {
                    return ((Number) value).longValue();
                }
            }
        }
        return fallback;
    }

    /**
     * The first Boolean found wins. A missing bundle or one without a Boolean means no vibration.
     */
    static boolean firstFlag(Bundle bundle) {
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                if (value instanceof Boolean) {
                    return (Boolean) value;
                }
            }
        }
        return false;
    }

    /**
     * Errors while closing are ignored. The field is cleared either way, so a later check sees no
     * card.
     */
    private void closeTech() {
        if (m_tech != null) {
            try {
                m_tech.close();
            } catch (Exception ignored) {
                // already gone
            }
            m_tech = null;
        }
    }

    @Override
    public void onDestroy() {
        // Removes a pending check so it cannot report or stop after the service is destroyed.
        m_handler.removeCallbacksAndMessages(null);
        closeTech();
        super.onDestroy();
    }
}

package com.Renrivo.android.slitte.qrscanner;

/**
 * The scanner's result keys: a scan result (an intent with the code under
 * CameraActivity.INTENT_QR_CODE_RESULT) carries the device's location under
 * {@link #INTENT_QR_GEO_RESULT} when the scan asked for it.
 */
public final class QRScannerActivity {

    public static final String INTENT_QR_GEO_RESULT = "INTENT_QR_GEO_RESULT";

    /**
     * Holds only the key constant; it is never instantiated.
     */
    private QRScannerActivity() {
    }
}

package com.Renrivo.android.barcode.activities;

/**
 * Contract of the camera scan screen: the request code it is started with and the result extra
 * that carries the scanned code (the sliding scanner returns its result under the same key).
 */
public final class CameraActivity {

    /** Result extra: the raw text of the scanned code. */
    public static final String INTENT_QR_CODE_RESULT = "INTENT_QR_CODE_RESULT";

    /** Request code of a scan started for a result. */
    public static final int REQUEST_IMAGE_CAPTURE = 1;

    /**
     * The class only carries constants, so it is never instantiated.
     */
    private CameraActivity() {
    }
}

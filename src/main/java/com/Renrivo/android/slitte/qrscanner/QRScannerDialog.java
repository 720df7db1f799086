package com.Renrivo.android.slitte.qrscanner;

/** The result code under which the scanner hands its result (code and location) to the activity. */
public final class QRScannerDialog {

    public static final int REQUEST_IMAGE_CAPTURE = 1;

    /**
     * Holds only the constant; it is never instantiated.
     */
    private QRScannerDialog() {
    }
}

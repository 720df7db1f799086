/*
 * Stand-in for Google's ML Kit barcode scanning library (com.google.mlkit:barcode-scanning), which
 * is not served here: com.google.mlkit.vision.barcode.Barcode, one code found in a camera frame,
 * with the format numbers of the real library. The detector that finds them
 * (com.google.android.gms.vision.barcode.BarcodeDetector) decodes with ZXing's core.
 */
package com.google.mlkit.vision.barcode;

/** A decoded bar or QR code. */
public class Barcode {

    public static final int FORMAT_UNKNOWN = -1;
    public static final int FORMAT_ALL_FORMATS = 0;
    public static final int FORMAT_CODE_128 = 1;
    public static final int FORMAT_CODE_39 = 2;
    public static final int FORMAT_CODE_93 = 4;
    public static final int FORMAT_CODABAR = 8;
    public static final int FORMAT_DATA_MATRIX = 16;
    public static final int FORMAT_EAN_13 = 32;
    public static final int FORMAT_EAN_8 = 64;
    public static final int FORMAT_ITF = 128;
    public static final int FORMAT_QR_CODE = 256;
    public static final int FORMAT_UPC_A = 512;
    public static final int FORMAT_UPC_E = 1024;
    public static final int FORMAT_PDF417 = 2048;
    public static final int FORMAT_AZTEC = 4096;

    private final String mRawValue;

    public Barcode(String rawValue, int format) {
        // The format is dropped: this stub has no getFormat(), which the library offers.
        mRawValue = rawValue;
    }

    /** The code's content as it is encoded. */
    public String getRawValue() {
        return mRawValue;
    }
}

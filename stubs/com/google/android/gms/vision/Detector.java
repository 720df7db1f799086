/*
 * Stand-in for Google's mobile vision library (play-services-vision), which is not served here:
 * the detector base of com.google.android.gms.vision with its Detections, as the app's scanner
 * uses them. The barcode detector (barcode.BarcodeDetector) decodes with ZXing's core.
 */
package com.google.android.gms.vision;

import android.util.SparseArray;

/** Finds items of type {@code T} in frames. */
public abstract class Detector<T> {

    /** The items found in {@code frame}, by id; empty when there are none. */
    public abstract SparseArray<T> detect(Frame frame);

    /** Frees what the detector holds (nothing here). */
    public void release() {
    }

    /** The items found in one frame. */
    public static class Detections<T> {
        /**
         * Never set in this stub, so getDetectedItems() always gives null.
         */
        private SparseArray<T> mDetectedItems;

        public SparseArray<T> getDetectedItems() {
            return mDetectedItems;
        }
    }
}

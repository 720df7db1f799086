/*
 * Stand-in for Google's mobile vision barcode detector (play-services-vision), which is not served
 * here: finds the bar or QR code in a camera frame by handing its luminance plane to ZXing's core
 * (com.google.zxing:core) and gives it as an ML Kit Barcode (the type the app's scanner takes).
 */
package com.google.android.gms.vision.barcode;

import android.content.Context;
import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.mlkit.vision.barcode.Barcode;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.nio.ByteBuffer;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

/** Finds one code of the formats asked for in each frame. */
public final class BarcodeDetector extends Detector<Barcode> {

    /** ZXing's formats by the Barcode.FORMAT_ numbers. */
    private static final Map<BarcodeFormat, Integer> FORMATS = new EnumMap<>(BarcodeFormat.class);

    static {
        FORMATS.put(BarcodeFormat.CODE_128, Barcode.FORMAT_CODE_128);
        FORMATS.put(BarcodeFormat.CODE_39, Barcode.FORMAT_CODE_39);
        FORMATS.put(BarcodeFormat.CODE_93, Barcode.FORMAT_CODE_93);
        FORMATS.put(BarcodeFormat.CODABAR, Barcode.FORMAT_CODABAR);
        FORMATS.put(BarcodeFormat.DATA_MATRIX, Barcode.FORMAT_DATA_MATRIX);
        FORMATS.put(BarcodeFormat.EAN_13, Barcode.FORMAT_EAN_13);
        FORMATS.put(BarcodeFormat.EAN_8, Barcode.FORMAT_EAN_8);
        FORMATS.put(BarcodeFormat.ITF, Barcode.FORMAT_ITF);
        FORMATS.put(BarcodeFormat.QR_CODE, Barcode.FORMAT_QR_CODE);
        FORMATS.put(BarcodeFormat.UPC_A, Barcode.FORMAT_UPC_A);
        FORMATS.put(BarcodeFormat.UPC_E, Barcode.FORMAT_UPC_E);
        FORMATS.put(BarcodeFormat.PDF_417, Barcode.FORMAT_PDF417);
        FORMATS.put(BarcodeFormat.AZTEC, Barcode.FORMAT_AZTEC);
    }

    private final MultiFormatReader mReader = new MultiFormatReader();

    private BarcodeDetector(int formats) {
        Set<BarcodeFormat> possible = EnumSet.noneOf(BarcodeFormat.class);
        for (Map.Entry<BarcodeFormat, Integer> entry : FORMATS.entrySet()) {
            if (formats == Barcode.FORMAT_ALL_FORMATS || (formats & entry.getValue()) != 0) {
                possible.add(entry.getKey());
            }
        }
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, possible);
        mReader.setHints(hints);
    }

    /** The code in {@code frame} under id 0, or nothing. */
    @Override
    public synchronized SparseArray<Barcode> detect(Frame frame) {
        // At most one code a frame, always under key 0, where the library's detector can give
        // several codes found in one frame.
        SparseArray<Barcode> found = new SparseArray<>();
        Frame.Metadata metadata = frame.getMetadata();
        int width = metadata.getWidth();
        int height = metadata.getHeight();
        byte[] luminance = luminance(frame.getGrayscaleImageData(), width * height);
        // a quarter turn matters for linear codes; upside down is read either way
        if (metadata.getRotation() == Frame.ROTATION_90 || metadata.getRotation() == Frame.ROTATION_270) {
            luminance = turn(luminance, width, height);
            int w = width;
            width = height;
            height = w;
        }
        PlanarYUVLuminanceSource source =
                new PlanarYUVLuminanceSource(luminance, width, height, 0, 0, width, height, false);
        try {
            Result result = mReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            Integer format = FORMATS.get(result.getBarcodeFormat());
            found.put(0, new Barcode(result.getText(), format == null ? Barcode.FORMAT_UNKNOWN : format));
        } catch (ReaderException e) {
            // no code in this frame
        } finally {
            mReader.reset();
        }
        return found;
    }

    private static byte[] luminance(ByteBuffer data, int size) {
        if (data.hasArray() && data.arrayOffset() == 0 && data.array().length >= size) {
            return data.array();
        }
        byte[] bytes = new byte[size];
        ByteBuffer copy = data.duplicate();
        copy.rewind();
        copy.get(bytes);
        return bytes;
    }

    /** The width x height plane turned a quarter clockwise (height x width). */
    private static byte[] turn(byte[] plane, int width, int height) {
        byte[] turned = new byte[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                turned[x * height + (height - 1 - y)] = plane[y * width + x];
            }
        }
        return turned;
    }

    public static class Builder {
        private int mFormats = Barcode.FORMAT_ALL_FORMATS;

        /**
         * The context is not kept in this stub, unlike the library's builder.
         */
        public Builder(Context context) {
        }

        /** Barcode.FORMAT_ numbers or-ed together; FORMAT_ALL_FORMATS (the default) for every format. */
        public Builder setBarcodeFormats(int formats) {
            mFormats = formats;
            return this;
        }

        public BarcodeDetector build() {
            return new BarcodeDetector(mFormats);
        }
    }
}

package com.Renrivo.android.barcode.core;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Base64;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.ByteArrayOutputStream;
import java.util.EnumMap;
import java.util.Map;

/**
 * Draws QR codes (ZXing) as bitmaps or Base64 PNGs.
 */
public final class BarcodeUtils {

    private BarcodeUtils() {
    }

    /**
     * @return a black-on-white QR code of the given size, or {@code null} for empty content or
     * content too long for a QR code
     */
    public static Bitmap createQRCode(String content, int width, int height) {
        // Empty content is rejected here because ZXing's encoder throws on it.
        if (content == null || content.isEmpty()) {
            return null;
        }
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        // UTF-8 keeps non-ASCII text intact. A margin of 1 module is a narrower quiet zone than
        // ZXing's default of 4.
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix matrix;
        try {
            // An invalid size or content that doesn't fit throws, and the method returns null.
            matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
        } catch (WriterException | IllegalArgumentException e) {
            return null;
        }
        // The matrix can be larger than requested when the code needs more modules, so the bitmap
        // takes the matrix's size.
        int w = matrix.getWidth();
        int h = matrix.getHeight();
        // Row-major layout: pixel (x, y) is at y*w + x. For w = 200, (5, 2) is at 405.
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            int offset = y * w;
            for (int x = 0; x < w; x++) {
                pixels[offset + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * @return the QR code as a PNG in Base64 (no line breaks), or {@code null} as in
     * {@link #createQRCode}
     */
    public static String createQRCodeBase64(String content, int width, int height) {
        Bitmap bitmap = createQRCode(content, width, height);
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}

package com.google.android.gms.vision.barcode;

import static org.junit.Assert.assertEquals;

import android.graphics.ImageFormat;
import android.util.SparseArray;

import com.google.android.gms.vision.Frame;
import com.google.mlkit.vision.barcode.Barcode;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;
import java.util.Arrays;

/** The scanner's detector stand-in reads the QR code in a camera frame (NV21) through ZXing. */
@RunWith(RobolectricTestRunner.class)
public class BarcodeDetectorTest {

    private static final int WIDTH = 320;
    private static final int HEIGHT = 240;

    @Test
    public void qrCodeInCameraFrameIsDecodedToItsText() throws Exception {
        String text = "https://example.org/scan?c=42";
        // The detector is limited to QR codes.
        BarcodeDetector detector = new BarcodeDetector.Builder(RuntimeEnvironment.getApplication())
                .setBarcodeFormats(Barcode.FORMAT_QR_CODE)
                .build();

        // a landscape camera frame as taken, and the same frame to be turned upright
        for (int rotation : new int[]{Frame.ROTATION_0, Frame.ROTATION_90}) {
            SparseArray<Barcode> found = detector.detect(frame(qrFrame(text), rotation));
            assertEquals(1, found.size());
            assertEquals(text, found.valueAt(0).getRawValue());
        }

        // a frame without a code finds nothing
        byte[] blank = new byte[WIDTH * HEIGHT * 3 / 2];
        // The chroma is filled with 0xC0 too, not the neutral 0x80; the frame still holds no code.
        Arrays.fill(blank, (byte) 0xC0);
        assertEquals(0, detector.detect(frame(blank, Frame.ROTATION_0)).size());
    }

    private static Frame frame(byte[] nv21, int rotation) {
        return new Frame.Builder()
                .setImageData(ByteBuffer.wrap(nv21), WIDTH, HEIGHT, ImageFormat.NV21)
                .setRotation(rotation)
                .build();
    }

    /** NV21 bytes: a white frame with a black-on-white QR code of {@code text}, off centre. */
    private static byte[] qrFrame(String text) throws Exception {
        // At 180×180 and offset left 100, top 30, the code spans x 100..279 and y 30..209, inside
        // the 320×240 frame.
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 180, 180);
        byte[] nv21 = new byte[WIDTH * HEIGHT * 3 / 2];
        // The luma is light grey (0xF0) and the modules dark grey (0x10), not pure white and
        // black; chroma is the neutral 0x80.
        Arrays.fill(nv21, 0, WIDTH * HEIGHT, (byte) 0xF0);
        Arrays.fill(nv21, WIDTH * HEIGHT, nv21.length, (byte) 0x80);
        int left = 100;
        int top = 30;
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                if (code.get(x, y)) {
                    nv21[(top + y) * WIDTH + left + x] = (byte) 0x10;
                }
            }
        }
        return nv21;
    }
}

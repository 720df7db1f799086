package com.Renrivo.android.slitte.qrscanner.camerasource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.Renrivo.android.chayns.calls.action.general.QRScanCall;
import com.google.mlkit.vision.barcode.Barcode;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CameraSourceTest {

    private static final int WIDTH = 320;
    private static final int HEIGHT = 240;

    /** An NV21 camera frame that shows {@code text} as a QR code on white. */
    private static byte[] frameWithQrCode(String text) throws Exception {
        // ZXing's 200×200 matrix is centred in the 320×240 frame: left = (320 - 200) / 2 = 60, top
        // = (240 - 200) / 2 = 20.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        // NV21 is a full 320×240 luma plane of 76800 bytes, then interleaved V/U at quarter
        // resolution. That makes 320 * 240 * 3 / 2 = 115200 bytes.
        byte[] frame = new byte[WIDTH * HEIGHT * 3 / 2];
        Arrays.fill(frame, (byte) 0xFF);
        int left = (WIDTH - matrix.getWidth()) / 2;
        int top = (HEIGHT - matrix.getHeight()) / 2;
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                if (matrix.get(x, y)) {
                    // Only the luma plane is written. A set module becomes black (0) at its row
                    // (top + y) times the width, plus column left + x.
                    frame[(top + y) * WIDTH + left + x] = 0;
                }
            }
        }
        // The chroma half is set to the neutral 0x80 so the frame is pure grey scale. The 0xFF
        // left there by the first fill would tint it.
        Arrays.fill(frame, WIDTH * HEIGHT, frame.length, (byte) 0x80);
        return frame;
    }

    private static List<String> scan(QRScanCall.CodeType codeType, byte[] frame) {
        // Each scan builds its own activity and camera source, so the code type of one call never
        // carries over to the next.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CameraSource cameraSource = new CameraSource.Builder(activity)
                .setRequestedFps(30.0f)
                .setCodeType(codeType)
                .build();
        List<String> codes = new ArrayList<>();
        cameraSource.setBarcodeScannerCallback(barcode -> codes.add(barcode.getRawValue()));
        cameraSource.decodeFrame(frame, WIDTH, HEIGHT);
        // This runs anything the decoding posted to the main looper, so the callback has fired
        // before the list is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return codes;
    }

    @Test
    public void frameWithQrCodeIsReportedAsItsText() throws Exception {
        String code = "https://chayns.cc/abc123";
        assertEquals(Arrays.asList(code), scan(QRScanCall.CodeType.QR, frameWithQrCode(code)));
        assertEquals(Arrays.asList(code), scan(QRScanCall.CodeType.ALL, frameWithQrCode(code)));

        // an empty frame, or a QR code while bar codes are asked for, reports nothing
        byte[] blank = new byte[WIDTH * HEIGHT * 3 / 2];
        Arrays.fill(blank, (byte) 0xFF);
        assertTrue(scan(QRScanCall.CodeType.QR, blank).isEmpty());
        assertTrue(scan(QRScanCall.CodeType.BARCODE, frameWithQrCode(code)).isEmpty());
    }
}

package com.Renrivo.android.barcode.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.Renrivo.android.helpers.QRCodeValueGenerator;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.nio.charset.StandardCharsets;

/**
 * Native graphics mode makes the bitmaps hold real pixels that getPixels can read back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountQRCodeTest {

    /**
     * ZXing's reader throws if it finds no QR code, which fails the test.
     */
    private static String decode(Bitmap bitmap) throws Exception {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }

    @Test
    public void accountValueCarriesPersonAndTime() {
        QRCodeValueGenerator generator = new QRCodeValueGenerator();
        generator.PersonID = "123-456";
        generator.Timestamp = 1_700_000_000_123L;
        String value = generator.encodeForAccount();

        assertTrue(value, value.startsWith(QRCodeValueGenerator.ACCOUNT_PREFIX));
        // After the prefix comes URL-safe Base64 of "PersonID;Timestamp" in UTF-8.
        String payload = new String(Base64.decode(value.substring(QRCodeValueGenerator.ACCOUNT_PREFIX.length()), Base64.URL_SAFE),
                StandardCharsets.UTF_8);
        assertEquals("123-456;1700000000123", payload);

        // Without a PersonID no value is produced at all.
        generator.PersonID = null;
        assertNull(generator.encodeForAccount());
    }

    @Test
    public void generatedQrCodesDecodeToTheirContent() throws Exception {
        QRCodeValueGenerator generator = new QRCodeValueGenerator();
        generator.PersonID = "123-456";
        generator.Timestamp = 1_700_000_000_123L;
        String value = generator.encodeForAccount();

        Bitmap bitmap = BarcodeUtils.createQRCode(value, 400, 400);
        assertEquals(400, bitmap.getWidth());
        assertEquals(value, decode(bitmap));

        // The PNG comes as standard Base64. The non-ASCII character checks that the content
        // survives the round trip.
        byte[] png = Base64.decode(BarcodeUtils.createQRCodeBase64("https://example.org/ä?x=1", 512, 512), Base64.DEFAULT);
        assertEquals("https://example.org/ä?x=1", decode(BitmapFactory.decodeByteArray(png, 0, png.length)));

        // Empty content gives no bitmap.
        assertNull(BarcodeUtils.createQRCode("", 200, 200));
    }
}

package com.Renrivo.android.slitte;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.Renrivo.android.barcode.core.BarcodeUtils;

/** Shows the text of {@link #INTENT_QR_CODE_DATA} as a QR code, as large as the screen allows; a tap closes it. */
public class BarcodeActivity extends AppCompatActivity {

    public static final String INTENT_QR_CODE_DATA = "INTENT_QR_CODE_DATA";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_barcode);

        String content = getIntent().getStringExtra(INTENT_QR_CODE_DATA);
        // Missing or empty text leaves nothing to encode, so the screen closes at once.
        if (TextUtils.isEmpty(content)) {
            finish();
            return;
        }
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // A square of the shorter side fits the screen, e.g. 1080x1920 gives a 1080x1080 px code.
        int size = Math.min(metrics.widthPixels, metrics.heightPixels);
        Bitmap qrCode = BarcodeUtils.createQRCode(content, size, size);

        ImageView ivBarcode = findViewById(R.id.ivBarcode);
        ivBarcode.setImageBitmap(qrCode);
        findViewById(R.id.flBarcode).setOnClickListener(v -> finish());
    }
}

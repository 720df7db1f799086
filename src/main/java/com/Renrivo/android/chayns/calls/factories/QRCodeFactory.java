package com.Renrivo.android.chayns.calls.factories;

import com.Renrivo.android.chayns.calls.action.general.GetQrScanConnectionCall;
import com.Renrivo.android.chayns.calls.action.general.QRScanCall;
import com.Renrivo.android.chayns.calls.action.general.SlidingQRScanCall;
import com.Renrivo.android.chayns.calls.data.Callback;

/**
 * QR code scanning, detection, generation and display.
 */
public interface QRCodeFactory {
    /**
     * There are many positional flags; flashEnabled and cameraEnabled are Strings, not booleans,
     * so callers must pass text values.
     */
    void scanQRCode(QRScanCall.CameraType cameraType, Callback<QRScanCall.QRScanCallResponse> callback, int resultTypes, boolean scanExternalQRCode, boolean allowCodeEntry, boolean autoStart, String flashEnabled, String cameraEnabled, boolean confirm, boolean saveCanceled, boolean includeImage, String confirmationText, QRScanCall.CodeType type);

    void detectQRCode(Callback<QRScanCall.QRScanCallResponse> callback, String array);

    void generateQRCode(String code, Callback<String> callback);

    /**
     * The parameter named base64Image has the type CameraType.
     */
    void hiddenQRScan(boolean isCanceled, QRScanCall.CameraType base64Image, Callback<String> callback);

    void slidingScanQRCode(SlidingQRScanCall.CameraType camera, Callback<QRScanCall.QRScanCallResponse> callback, boolean confirm, boolean captureImage);

    void showQRCode(String url);

    void openSlidingQRScanner(boolean alsoSlideUp);

    void checkConnectedQrCodeScanner(Callback<GetQrScanConnectionCall.ExternalQRScannerConnectedResponse> callback);

    void showOPMQRCode();
}
